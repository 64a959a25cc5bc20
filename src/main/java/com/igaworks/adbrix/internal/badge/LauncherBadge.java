package com.igaworks.adbrix.internal.t4;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.igaworks.adbrix.internal.badge.VivoBadger;
import com.igaworks.adbrix.internal.badge.ZuiBadger;
import com.igaworks.adbrix.internal.badger.Badger;

/**
 * The launcher badge: whether this platform supports it (b), the badger of the default launcher
 * (d) and the app's launch component (e).
 */
public final class b {
    public static Boolean b;
    public static final Object c = new Object();
    public static Badger d;
    public static ComponentName e;

    /** Finds the badger for the default launcher; false when there is none. */
    public static boolean a(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            return false;
        }
        e = launch.getComponent();
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = context.getPackageManager().resolveActivity(home, 0);
        if (launcher == null || launcher.activityInfo == null) {
            return false;
        }
        for (Badger badger : new Badger[] {new VivoBadger(), new ZuiBadger()}) {
            if (badger.getLauncherPackages().contains(launcher.activityInfo.packageName)) {
                d = badger;
                return true;
            }
        }
        return false;
    }
}
