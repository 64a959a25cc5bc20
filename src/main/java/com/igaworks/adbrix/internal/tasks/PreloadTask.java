/*
 * Runs the intro screen's setup in onPreExecute on the main thread, followed by a background step
 * that only sets ready. onPostExecute then builds an intent for the web screen with a link taken
 * from the push URL, an accepted deep link, or the home page. When ready is set, it starts that
 * screen without a transition animation and finishes the intro screen.
 */
package com.igaworks.adbrix.internal.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.calvirio.kr.IntroActivity;
import com.calvirio.kr.R;
import com.calvirio.kr.WebActivity;

import java.util.Locale;

public final class PreloadTask extends AsyncTask {
    public final IntroActivity activity;
    /**
     * Guards the navigation in onPostExecute, and only doInBackground sets it.
     */
    public boolean ready = false;

    public PreloadTask(IntroActivity introActivity) {
        this.activity = introActivity;
    }

    /**
     * A link using the custom scheme is accepted only for one exact host. A link with any other
     * scheme is accepted when its host is one of two domains or a subdomain of them. A link
     * missing a scheme or host is rejected.
     */
    private static boolean isAppLink(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) {
            return false;
        }
        // Lower-casing with ROOT makes host matching independent of both case and the device
        // locale.
        host = host.toLowerCase(Locale.ROOT);
        if (scheme.equalsIgnoreCase("tourportalapp")) {
            return host.equals("callapp");
        }
        return isHostOf(host, "tourportal.example") || isHostOf(host, "tourportal-mobile.example");
    }

    private static boolean isHostOf(String host, String domain) {
        // The dot prefix lets a subdomain such as a.domain match, while a host that merely ends in
        // the same letters, such as xdomain, does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    @Override
    public final Object doInBackground(Object[] params) {
        this.ready = true;
        return null;
    }

    // Opens the web screen with the pushed link, a matching deep link or the home page.
    @Override // android.os.AsyncTask
    public final void onPostExecute(Object result) {
        IntroActivity introActivity = this.activity;
        Intent intent = new Intent(introActivity, WebActivity.class);
        introActivity.addPushDataForIntent(intent);
        if (introActivity.sUrl != null && introActivity.sUrl.length() > 0) {
            // Links starting with http are used as they are. A relative path is joined to the base
            // URL with a slash added only when missing, so "news/1" and "/news/1" give the same
            // link.
            if (introActivity.sUrl.startsWith("http")) {
                intent.putExtra("link", introActivity.sUrl);
            } else {
                intent.putExtra("link", PlatformInfo.baseUrl + (introActivity.sUrl.startsWith("/") ? "" : "/") + introActivity.sUrl);
            }
        } else {
            String deepLink = introActivity.deepLinkUrl;
            // A deep link is used only if it passes isAppLink. Anything else, including null,
            // falls back to the home path from resources.
            if (deepLink != null && isAppLink(deepLink)) {
                intent.putExtra("link", introActivity.deepLinkUrl);
            } else {
                intent.putExtra("link", PlatformInfo.baseUrl + introActivity.getString(R.string.app_link_home));
            }
        }
        if (this.ready) {
            introActivity.startActivity(intent);
            introActivity.overridePendingTransition(0, 0);
            introActivity.finish();
        }
    }

    @Override // android.os.AsyncTask
    public final void onPreExecute() {
        super.onPreExecute();
        this.activity.appInit();
    }
}
