package com.igaworks.adbrix.internal.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.igaworks.adbrix.internal.badger.Badger;

/**
 * The launcher badge: whether this platform supports it, the badger of the default launcher and
 * the app's launch component.
 */
public final class LauncherBadge {
    public static Boolean supported;
    public static final Object LOCK = new Object();
    public static Badger badger;
    public static ComponentName launchComponent;

    /** Finds the badger for the default launcher; false when there is none. */
    public static boolean findBadger(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            // Without a launch intent, launchComponent is left unchanged.
            return false;
        }
        // Recorded even when no badger matches later.
        launchComponent = launch.getComponent();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // With no default launcher this can resolve to the system chooser, whose package matches
        // no badger.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(home, 0);
        if (launcher == null || launcher.activityInfo == null) {
            return false;
        }
        // The first badger whose list contains the launcher package wins.
        for (Badger badger : new Badger[] {new VivoBadger(), new ZuiBadger()}) {
            if (badger.getLauncherPackages().contains(launcher.activityInfo.packageName)) {
                LauncherBadge.badger = badger;
                return true;
            }
        }
        return false;
    }
}
