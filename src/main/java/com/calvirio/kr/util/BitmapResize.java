/*
 * Scales bitmaps to exact or aspect-preserving sizes, and reads image dimensions from a content
 * URI or a file path without decoding pixels. The URI version looks up a file path through
 * MediaStore and passes it to the path version.
 */
package com.calvirio.kr.util;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

public class BitmapResize {

	public static Bitmap resize(Bitmap bm, int newWidth, int newHeight) {

		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	public static Bitmap resize(Bitmap bm, ImageView imageView) {

		return resize(bm, imageView.getBackground().getIntrinsicWidth(),
				imageView.getBackground().getIntrinsicHeight());
	}

	/**
	 * Fits the longer side to v; e.g. 400x200 with v=100 gives 100x50, and square images take the
	 * else branch.
	 */
	public static Bitmap resizeRatio(Bitmap bm, int v) {

		// 긴 변을 v에 맞추고 비율 유지
		float width = bm.getWidth();
		float height = bm.getHeight();

		if (width > height) {

			width = v;
			height = height * (width / bm.getWidth());
		} else {

			height = v;
			width = width * (height / bm.getHeight());
		}

		return resize(bm, (int) width, (int) height);
	}

	/**
	 * Fits the shorter side to v; e.g. 400x200 with v=100 gives 200x100.
	 */
	public static Bitmap resizeRatioMin(Bitmap bm, float v) {

		if (bm == null) return null;

		// 짧은 변을 v에 맞추고 비율 유지
		float width = bm.getWidth();
		float height = bm.getHeight();

		if (width > height) {

			height = v;
			width = width * (height / bm.getHeight());
		} else {

			width = v;
			height = height * (width / bm.getWidth());
		}

		return resize(bm, (int) width, (int) height);
	}

	public static int[] getBitmapSize(Activity activity, Uri imageURI) {

		String[] proj = {
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME };

		// Only the DATA column (index 0) is read; a null cursor or an empty result yields {0, 0}.
		Cursor cursor = activity.managedQuery(imageURI, proj, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			return getBitmapSize(activity, cursor.getString(0));
		} else {
			return new int[] { 0, 0 };
		}

	}

	public static int[] getBitmapSize(Activity activity, String filePath) {

		// 이미지를 디코딩하지 않고 크기만 읽음
		int[] size = new int[2];
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		// The order is height then width, the reverse of the width, height order the resize
		// methods take.
		size[0] = options.outHeight;
		size[1] = options.outWidth;
		return size;
	}

}
