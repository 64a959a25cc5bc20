/*
 * Shows one UploadPhoto passed in the "item" extra and lets the user close it or ask for its
 * removal, which hands the same item back to the caller with RESULT_OK.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.R;

public class ImageViewerActivity extends Activity {
	private UploadPhoto item;

	public void onClickClose(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}

    public void onClickRemove(View view) {
        Intent result = new Intent();
		// The caller reads the item back from the "item" extra to know which photo to drop; if
		// onCreate found no item, this sends null.
		result.putExtra("item", item);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_imageview);

		ImageView imageView = findViewById(R.id.imageView1);

		item = (UploadPhoto) getIntent().getSerializableExtra("item");
		if (null == item)
			return;

		if (item.remote) { // remote image
			Glide.with(this).load(item.getUri().toString()).into(imageView);

		} else { // local image
			imageView.setImageURI(item.getUri());
		}
	}
}
