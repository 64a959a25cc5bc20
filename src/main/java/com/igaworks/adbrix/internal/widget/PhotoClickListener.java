package com.igaworks.adbrix.internal.widget;

import android.view.View;

import com.calvirio.kr.upload.TourAlbumGridAdapter;
import com.calvirio.kr.upload.UploadPhotoContentMultiAdapter;
import com.igaworks.adbrix.internal.upload.UploadPhoto;

/**
 * Click on the delete mark of a photo cell: takes the photo out of the screen's list. Kind 2 is the
 * multi-photo grid, kind 3 the tour album grid, where a removed server photo is also remembered
 * so that the modify request can delete it.
 */
public final class PhotoClickListener implements View.OnClickListener {
    public final int kind;
    public final Object adapter;
    public final Object item;

    public PhotoClickListener(int kind, Object adapter, Object item) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        UploadPhoto photo = (UploadPhoto) item;
        switch (kind) {
            case 2: {
                UploadPhotoContentMultiAdapter multi = (UploadPhotoContentMultiAdapter) adapter;
                // remove uses equals. The grid is redrawn whether or not the photo was found.
                multi.activity.items.remove(photo);
                multi.notifyDataSetChanged();
                return;
            }
            default: {
                TourAlbumGridAdapter album = (TourAlbumGridAdapter) adapter;
                // Recorded only when the photo was really removed and is remote. A second click
                // cannot record it twice, and local photos are never recorded.
                if (album.activity.items.remove(photo) && photo.remote) album.activity.removeItems.add(photo);
                album.notifyDataSetChanged();
            }
        }
    }
}
