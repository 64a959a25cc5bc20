/*
 * Fills the photo adapter from the activity's image cursor on a background thread. Each row
 * becomes a GalleryItem, marked selected when it equals an entry in prevImageItems, and is
 * appended to adapter.items on the main thread. publishProgress triggers grid refreshes in
 * onProgressUpdate, and onPostExecute refreshes once more after the last row.
 */
package com.igaworks.adbrix.internal.upload;

import android.os.AsyncTask;

import com.calvirio.kr.upload.UploadPhotoTakeAdapter;

public final class LoadImagesTask extends AsyncTask<Void, Void, Void> {
    public final UploadPhotoTakeAdapter adapter;

    public LoadImagesTask(UploadPhotoTakeAdapter adapter) {
        super();
        this.adapter = adapter;
    }
    @Override
    public final Void doInBackground(Void[] params) {
        // A null cursor skips the loop, and onPostExecute still refreshes the grid.
        adapter.activity.imageCursor = adapter.activity.getCursor();
        if (adapter.activity.imageCursor != null) {
            int idColumn = adapter.activity.imageCursor.getColumnIndex("_id");
            int dataColumn = adapter.activity.imageCursor.getColumnIndex("_data");
            for (int position = 0; position < adapter.activity.imageCursor.getCount(); position++) {
                adapter.activity.imageCursor.moveToPosition(position);
                int id = adapter.activity.imageCursor.getInt(idColumn);
                GalleryItem galleryItem = new GalleryItem();
                galleryItem.path = adapter.activity.imageCursor.getString(dataColumn);
                // Overwritten on every row, so it ends as the id of the last row read.
                adapter.activity.lastId = id;
                // The new item's enabled is false, so under GalleryItem.equals it matches only
                // previous items with the same path and enabled false.
                if (adapter.activity.prevImageItems.contains(galleryItem)) {
                    galleryItem.selected = true;
                    publishProgress(new Void[0]);
                }
                // Added on the main thread, which draws the grid from this list.
                adapter.activity.runOnUiThread(() -> adapter.items.add(galleryItem));
                // Pauses 1000 ms after rows 15, 30, 45 and so on; row 0 is the first row, so it
                // never pauses.
                if (position % 15 == 0) {
                    if (!adapter.activity.imageCursor.isFirst()) {
                        publishProgress(new Void[0]);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException unused) {
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        adapter.notifyDataSetChanged();
        adapter.activity.updateOkButton();
    }

    @Override
    public final void onProgressUpdate(Void[] values) {
        super.onProgressUpdate(values);
        adapter.notifyDataSetChanged();
        adapter.activity.updateOkButton();
    }
}
