package com.igaworks.adbrix.internal.platform;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;

import java.io.File;

/**
 * Values about the platform that the screens share: server base, app version, screen width.
 */
public final class PlatformInfo {
    public static String baseUrl;
    public static String versionName;
    public static int versionCode;
    public static int hwCode;

    public static void loadVersionInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /** Called first in click handlers: keeps a second tap from acting while the first runs. Back
     *  presses call it with no view. */
    public static void handleClick(View view) {
        if (view == null) return;
        view.setEnabled(false);
        view.postDelayed(() -> view.setEnabled(true), 500);
    }
}
