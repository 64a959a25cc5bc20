package com.igaworks.adbrix.internal.upload;

import android.view.View;

import com.calvirio.kr.upload.UploadPhotoTakeAdapter;

/**
 * Click handler for a photo cell. kind does not change the result: every value calls
 * toggleSelection.
 */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;

    public final ItemViewHolder entry;

    public final UploadPhotoTakeAdapter adapter;

    public ItemClickListener(UploadPhotoTakeAdapter uploadPhotoTakeAdapter, ItemViewHolder entry, int i) {
        this.kind = i;
        this.adapter = uploadPhotoTakeAdapter;
        this.entry = entry;
    }
    @Override
    public final void onClick(View view) {
        int i = this.kind;
        ItemViewHolder entry = this.entry;
        UploadPhotoTakeAdapter uploadPhotoTakeAdapter = this.adapter;
        switch (i) {
            case 0:
                UploadPhotoTakeAdapter.toggleSelection(uploadPhotoTakeAdapter, entry);
                return;
            default:
                UploadPhotoTakeAdapter.toggleSelection(uploadPhotoTakeAdapter, entry);
                return;
        }
    }
}
