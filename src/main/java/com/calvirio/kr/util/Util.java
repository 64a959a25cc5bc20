package com.calvirio.kr.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.igaworks.adbrix.internal.platform.PlatformInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {

	/** dp to whole pixels at the display's density (the reverse argument order of PlatformInfo.dpToPx). */
	public static int dpToPx(int dp, Context context) {
		return (int) PlatformInfo.dpToPx(context, dp);
	}


	/**
	 * Saves the image at url (http(s), or a data:image URL) into the device's pictures, off the
	 * main thread; then runs onOk, or onFail when it could not be had or stored, on the UI thread.
	 */
	public static void savePhoto(final Activity activity, final String url, final Runnable onOk, final Runnable onFail) {
		new Thread(() -> {
			boolean saved;
			try {
				byte[] bytes = url.startsWith("data:image")
						? Base64.decode(url.substring(url.indexOf(",") + 1), Base64.DEFAULT)
						: download(url);
				String type = url.startsWith("data:image/png") || url.toLowerCase().endsWith(".png") ? "png" : "jpeg";
				saved = bytes.length > 0 && store(activity, bytes, type);
			} catch (Exception e) {
				e.printStackTrace();
				saved = false;
			}
			activity.runOnUiThread(saved ? onOk : onFail);
		}).start();
	}

	private static byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}

	private static boolean store(Activity activity, byte[] bytes, String type) throws Exception {
		String name = "IMG_" + System.currentTimeMillis() + (type.equals("png") ? ".png" : ".jpg");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentResolver resolver = activity.getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + type);
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) return false;
			try (OutputStream out = resolver.openOutputStream(uri)) {
				if (out == null) return false;
				out.write(bytes);
			}
			return true;
		}
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (!dir.exists() && !dir.mkdirs()) return false;
		File file = new File(dir, name);
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		return true;
	}
}
