/*
 * Routes a click on a photo cell to the adapter's static toggleSelection, passing the stored
 * adapter and view holder.
 */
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

    public ItemClickListener(UploadPhotoTakeAdapter adapter, ItemViewHolder entry, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.entry = entry;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                UploadPhotoTakeAdapter.toggleSelection(adapter, entry);
                return;
            default:
                UploadPhotoTakeAdapter.toggleSelection(adapter, entry);
                return;
        }
    }
}
