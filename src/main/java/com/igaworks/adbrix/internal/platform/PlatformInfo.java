package com.igaworks.adbrix.internal.platform;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.OutputStream;

/**
 * Values about the platform that the screens share: server base, app version, screen width.
 */
public final class PlatformInfo {
    public static String baseUrl;
    public static String versionName;
    public static int versionCode;
    public static int screenWidth;

    /**
     * On NameNotFoundException the fields keep their earlier values, or null and 0 if they were
     * never set.
     */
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
        // 16 dp at a density of 2.0 gives 32.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteRecursive(File file) {
        // listFiles() returns null for a plain file or an unreadable folder, and then only the
        // node itself is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children go first because only an empty folder can be deleted. A failed delete is
        // ignored.
        file.delete();
    }

    /** Called first in click handlers: keeps a second tap from acting while the first runs. Back
     *  presses call it with no view. */
    public static void preventDoubleClick(View view) {
        // With no view there is nothing to disable, so back presses pass straight through.
        if (view == null) return;
        view.setEnabled(false);
        // The view accepts taps again 500 ms later.
        view.postDelayed(() -> view.setEnabled(true), 500);
    }

    /** Saves the bitmap as a JPEG in the gallery's Pictures, then runs onSaved (or onFailed) on the UI thread. */
    public static void saveBitmap(Activity activity, Bitmap bitmap, Runnable onSaved, Runnable onFailed) {
        ContentValues values = new ContentValues();
        // The name is in milliseconds, so two saves in the same millisecond get the same display
        // name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Below API 29 no relative path is set, and the default location is used.
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        try {
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                // A false return is turned into an exception, so the single catch below reports
                // every failure through onFailed.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new java.io.IOException("not saved");
                }
            }
            // onSaved runs only after the try block has closed the stream.
            activity.runOnUiThread(onSaved);
        } catch (Exception e) {
            activity.runOnUiThread(onFailed);
        }
    }
}
