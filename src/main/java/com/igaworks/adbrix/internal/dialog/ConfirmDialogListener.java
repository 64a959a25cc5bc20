/*
 * Click handler for confirmation dialogs raised by WebActivityClient. Its action code selects one
 * of these: open the dialer at the activity's call URI, clear cellular consent and exit, run
 * allow3g() in the page, open a store listing, or exit without touching preferences.
 */
package com.igaworks.adbrix.internal.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.calvirio.kr.App;
import com.calvirio.kr.WebActivityClient;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final WebActivityClient host;

    public ConfirmDialogListener(WebActivityClient host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                // ACTION_DIAL only opens the dialer with the number filled in. The user still
                // places the call.
                host.activity.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(host.activity.KTO_CALL_URI)));
                break;
            case 1:
                dialog.dismiss();
                // This case differs from the default: it first removes allow.cellula, and the
                // default exits with preferences unchanged.
                host.activity.prefs.edit().remove("allow.cellula").apply();
                App.exitApp(host.activity);
                break;
            case 2:
                // The page's own allow3g function decides what happens next. Native code only
                // triggers it.
                host.activity.mWebView.loadUrl("javascript:allow3g()");
                break;
            case 3:
                Intent install = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.thinkware.inaviair"));
                host.activity.startActivity(install);
                break;
            default:
                App.exitApp(host.activity);
        }
    }
}
