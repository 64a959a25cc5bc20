/*
 * Drives the app under Robolectric from launch to the web screen. Before the test, a local back
 * end starts, and it stops after. The loop repeats one cycle: let the main looper settle, then
 * take the next started activity. If it is the permission screen it is answered, if it is another
 * screen it is opened, and if it is WebActivity its URL is printed and the run ends. When no
 * activity was started, the current screen and any dialog are printed and the next tap is made.
 * The run ends early when the taps run out.
 */
package com.calvirio.kr;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calvirio.kr.backend.BackendServer;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.gun0912.tedpermission.provider.TedPermissionProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The start command (see README): the host's part only. It starts the stand-in back end, starts
 * IntroActivity as the launcher does (or with a deep link or push link), prints what each screen
 * shows, makes the taps it is given (a button's or a dialog button's text), answers permission
 * requests as the system would, and prints each activity of the app started, ending at the web
 * screen's URL. The device gets an id (ANDROID_ID), as a device has.
 * System properties: start.taps (comma-separated texts), start.deny (permissions to deny),
 * start.network (wifi, mobile or none), start.deeplink (a URI), start.push (a push link).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Shared by the whole class: it is started once before the test and stopped after it.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new BackendServer().start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission library's content provider is registered by hand under this authority,
        // before any screen asks for permissions.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.calvirio.kr.tedpermissionprovider");
        // The default is "mobile". Any other value, such as "none", leaves both wifi and mobile
        // disconnected.
        network(app, System.getProperty("start.network", "mobile"));
        // a device always has an id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d4e8");
        // Taps are used front to back. For example, "OK,Agree" taps OK first. Spaces are not
        // trimmed, so "OK, Agree" would look for " Agree".
        Deque<String> taps = new ArrayDeque<>(split(System.getProperty("start.taps")));
        List<String> denied = split(System.getProperty("start.deny"));

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, IntroActivity.class);
        // A deep link takes priority over a push link when both properties are set.
        if (System.getProperty("start.deeplink") != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("start.deeplink"))).setClass(app, IntroActivity.class);
        } else if (System.getProperty("start.push") != null) {
            intent.putExtra("KTO_PUSH_SERVICE_KEY", System.getProperty("start.push"));
        }
        Activity screen = open(intent);
        while (true) {
            settle();
            // This call removes the intent from the queue, unlike the peek used by settle. Each
            // intent is therefore handled once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // Intents without a component, such as implicit ones, are skipped and the loop
                // settles again.
                if (next.getComponent() == null) continue;  // the system's own screens (permission dialog)
                // The permission screen is answered in place and never becomes the current screen.
                if (next.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
                    permissions(app, next, denied);
                    continue;
                }
                screen = open(next);
                // WebActivity ends the run. mWebView is that activity's field.
                if (screen instanceof WebActivity) {
                    System.out.println("web view loads: " + shadowOf(((WebActivity) screen).mWebView).getLastLoadedUrl());
                    return;
                }
                continue;
            }
            // The screen is printed and tapped only when the settle produced no new activity.
            show(screen);
            if (taps.isEmpty()) {
                System.out.println("(no more taps)");
                return;
            }
            // tap throws when no visible button has the text, which fails the test.
            tap(screen, taps.poll());
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        Bundle extras = intent.getExtras();
        System.out.println("started: " + intent.getComponent().getShortClassName() + (extras == null ? "" : " " + extras));
        try {
            // The class comes from the intent's component. setup() takes the activity through
            // create, start and resume, so the screen is laid out before it is printed.
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the permission screen as the system would: grants all but the denied ones. */
    private static void permissions(Context app, Intent request, List<String> denied) {
        String[] asked = request.getStringArrayExtra("permissions");
        // The result codes follow the platform's constants: -1 is denied and 0 is granted.
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            boolean deny = denied.contains(asked[i]);
            System.out.println("system: permission " + asked[i] + (deny ? " denied" : " granted"));
            // Granting in the shadow application makes later permission checks in the app succeed.
            if (!deny) shadowOf((android.app.Application) app).grantPermissions(asked[i]);
            results[i] = deny ? -1 : 0;
        }
        TedPermissionActivity activity = Robolectric.buildActivity(TedPermissionActivity.class, request).setup().get();
        // Results are delivered only when something was denied. With every permission granted, the
        // activity is just set up.
        if (!denied.isEmpty()) activity.onRequestPermissionsResult(10, asked, results);
    }

    /** Runs the main looper until the next activity starts or background work has had 3 s. */
    private static void settle() {
        // The loop ends when an activity is queued, when 3000 ms have passed, or when a sleep is
        // interrupted. With 50 ms sleeps that is at most about 60 rounds.
        long deadline = System.currentTimeMillis() + 3000;
        do {
            ShadowLooper.idleMainLooper();
        } while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null
                && System.currentTimeMillis() < deadline && sleep());
    }

    /**
     * Returning false on interrupt stops the settle loop early.
     */
    private static boolean sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            return false;
        }
        return true;
    }

    private static void show(Activity screen) {
        System.out.println("screen " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a latest dialog that is an AlertDialog and still showing is printed, so closed
        // dialogs are skipped.
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private static void print(View view, String indent) {
        // Hidden views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Buttons print in brackets, for example "[OK]". Views with empty text print nothing.
            System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }

    private static void tap(Activity screen, String text) {
        System.out.println("tap: " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing AlertDialog takes the tap instead of the screen behind it.
        View root = dialog instanceof AlertDialog && dialog.isShowing() ? dialog.getWindow().getDecorView() : screen.getWindow().getDecorView();
        View button = find(root, text);
        if (button == null) throw new IllegalArgumentException("nothing to tap with the text " + text);
        button.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // The text must match exactly. The first Button found in depth-first order wins.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void network(Context app, String kind) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = kind.equals("wifi");
        boolean mobile = kind.equals("mobile");
        // Both network types are set on every run, so the connected state of exactly one or
        // neither is chosen by the kind.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, wifi));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, mobile));
    }

    private static NetworkInfo info(int type, boolean connected) {
        // Subtype is 0 and the network is always marked available. The detailed state and the
        // state both follow the connected flag.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private static List<String> split(String value) {
        // A missing or empty property gives an empty list. Otherwise the value is split on commas,
        // with no trimming.
        return value == null || value.isEmpty() ? List.of() : Arrays.asList(value.split(","));
    }
}
