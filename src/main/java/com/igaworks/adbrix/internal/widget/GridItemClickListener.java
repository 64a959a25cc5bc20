/*
 * Turns a grid item click into an activity started for a result. Kind chooses which screen the
 * held activity is cast to, which viewer opens, and what the intent carries.
 */
package com.igaworks.adbrix.internal.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calvirio.kr.upload.ImageViewerActivity;
import com.calvirio.kr.upload.PagedImageViewerActivity;
import com.calvirio.kr.upload.UploadPhotoContentMultiActivity;
import com.calvirio.kr.upload.UploadTourAlbumActivity;

import java.util.ArrayList;

/**
 * Click on a photo of a grid. Kind 2, the multi-photo screen: pages through all photos in
 * PagedImageViewerActivity, which can register them (request 0x60). Kind 3, the tour album: shows
 * the photo in ImageViewerActivity, which can remove it (request 98).
 */
public final class GridItemClickListener implements AdapterView.OnItemClickListener {
    public final Object activity;
    public final int kind;

    public GridItemClickListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any kind other than 2 takes the tour album branch, so the held activity must then be an
        // UploadTourAlbumActivity.
        switch (kind) {
            case 2: {
                UploadPhotoContentMultiActivity multi = (UploadPhotoContentMultiActivity) activity;
                Intent intent = new Intent(multi, PagedImageViewerActivity.class);
                // A new ArrayList copy of the screen's list goes into the intent, not the
                // activity's own list object. Its elements must survive Serializable marshalling
                // when the intent is sent.
                intent.putExtra("items", new ArrayList<>(multi.items));
                intent.putExtra("index", position);
                // Read from a static field of the screen class, not from this instance.
                intent.putExtra("userid", UploadPhotoContentMultiActivity.userid);
                // The opening screen is passed as a Class object, which is Serializable.
                intent.putExtra("from", UploadPhotoContentMultiActivity.class);
                // Forwards the "data" extra this screen was started with, or null when it had
                // none.
                intent.putExtra("data", multi.getIntent().getSerializableExtra("data"));
                multi.startActivityForResult(intent, 0x60);
                return;
            }
            default: {
                UploadTourAlbumActivity album = (UploadTourAlbumActivity) activity;
                Intent intent = new Intent(album, ImageViewerActivity.class);
                // Position indexes album.items directly, so the grid must list items in that
                // list's order. An out-of-range position throws IndexOutOfBoundsException.
                intent.putExtra("item", album.items.get(position));
                album.startActivityForResult(intent, 98);
            }
        }
    }
}
