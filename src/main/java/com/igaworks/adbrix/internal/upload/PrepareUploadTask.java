/*
 * Turns the picker's selected gallery items into UploadPhoto objects off the main thread and
 * returns them to the caller as the activity result. onPreExecute shows a progress dialog,
 * doInBackground builds the result Intent, and onPostExecute dismisses the dialog, sets the result
 * and finishes the activity.
 */
package com.igaworks.adbrix.internal.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.calvirio.kr.R;
import com.calvirio.kr.upload.UploadPhotoTakeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class PrepareUploadTask extends AsyncTask<Void, Object, Intent> {

    public final UploadPhotoTakeActivity activity;

    public ProgressDialog progressDialog;


    public PrepareUploadTask(UploadPhotoTakeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final Intent doInBackground(Void  ... params) {
        // Iterates a copy, so later changes to the adapter's list do not affect this loop.
        final ArrayList items = new ArrayList( activity.imageAdapter.items );
        final ArrayList photos = new ArrayList();
        final Iterator iterator = items.iterator();
        while( iterator.hasNext() ) {
            final GalleryItem item = (GalleryItem) iterator.next();

            try {
                if ( item.selected ) {
                    // A local UploadPhoto reads, and may resize, the image right here, which is
                    // why this runs in the background; an item whose image fails with IOException
                    // is left out.
                    final UploadPhoto uploadPhoto = new UploadPhoto(item.path,false  );
                    uploadPhoto.source = item;
                    // displayName is the full gallery path; getFileName and equals on local photos
                    // read it.
                    uploadPhoto.displayName = item.path;

                    photos.add(uploadPhoto);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent;
        if (photos.isEmpty()) {
            // With nothing selected the Intent is null, and it is still delivered with RESULT_OK.
            intent = null;
        }
        else {
            intent = new Intent();
            // The extras come from static fields of the activity; items carries the list of
            // Serializable photos.
            intent.putExtra( "target", UploadPhotoTakeActivity.nextTarget);
            intent.putExtra( "data", UploadPhotoTakeActivity.data);
            intent.putExtra( "items", photos);
            intent.putExtra( "userid", UploadPhotoTakeActivity.userid);
        }
        return intent;
    }

    @Override
    public final void onPostExecute(Intent intent) {
        this.progressDialog.dismiss();
        activity.setResult(Activity.RESULT_OK,intent);
        activity.finish();
    }

    @Override
    public final void onPreExecute() {
        this.progressDialog = new ProgressDialog( this.activity.mContext );
        this.progressDialog.setMessage(this.activity.getString( R.string.pleaseWait ) );
        this.progressDialog.show();
    }
}
