/*
 * Downloads the image at url and saves it to the gallery through PlatformInfo.saveBitmap, which
 * then runs onSaved or onFailed on the UI thread. It opens a network connection, so it must run
 * off the UI thread.
 */
package com.igaworks.adbrix.internal.loader;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.igaworks.adbrix.internal.platform.PlatformInfo;

import java.io.InputStream;
import java.net.URL;

/** Downloads an image (kind 1) and saves it to the gallery, then runs onSaved or onFailed. */
public final class ImageSaveTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final Runnable onSaved;
    public final Runnable onFailed;
    public final int kind;

    public ImageSaveTask(String url, Activity activity, Runnable onSaved, Runnable onFailed, int kind) {
        this.url = url;
        this.activity = activity;
        this.onSaved = onSaved;
        this.onFailed = onFailed;
        this.kind = kind;
    }

    @Override
    public void run() {
        try (InputStream in = new URL(url).openStream()) {
            byte[] bytes = in.readAllBytes();
            // For bytes that are not an image, decodeByteArray returns null; saveBitmap then fails
            // when compressing, catches it and runs onFailed.
            PlatformInfo.saveBitmap(activity, BitmapFactory.decodeByteArray(bytes, 0, bytes.length), onSaved, onFailed);
        } catch (Exception e) {
            // A failed download also ends in onFailed, run on the UI thread.
            activity.runOnUiThread(onFailed);
        }
    }
}
