package com.igaworks.adbrix.internal.dialog;

import android.content.DialogInterface;

import com.calvirio.kr.upload.UploadTourAlbumActivity;

/**
 * OK on the tour album's "title required" alert (kind 2): puts the cursor into the title field.
 */
public final class AlertClickListener implements DialogInterface.OnClickListener {
    /**
     * Typed as Object, so the target must be an UploadTourAlbumActivity. The cast fails only at
     * click time, with a ClassCastException.
     */
    public final Object activity;
    public final int kind;

    public AlertClickListener(Object activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((UploadTourAlbumActivity) activity).editTitle.requestFocus();
    }
}
