package com.igaworks.adbrix.internal.upload;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.calvirio.kr.R;
import com.calvirio.kr.upload.UploadPhotoTakeActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Turns the selected gallery items into UploadPhotos off the main thread and returns them to the
 * activity as the result Intent.
 */
public final class PrepareUploadTask extends AsyncTask<Void, Object, Intent> {

    public final UploadPhotoTakeActivity activity;

    public ProgressDialog progressDialog;


    public PrepareUploadTask(UploadPhotoTakeActivity uploadPhotoTakeActivity) {
        super();
        this.activity = uploadPhotoTakeActivity;
    }

    @Override
    public final Intent doInBackground(Void  ... params) {
        // Iterates over a copy so the adapter list can change while this runs.
        final ArrayList arrayList = new ArrayList( activity.imageAdapter.items );
        final ArrayList arrayList2 = new ArrayList();
        final Iterator iterator = arrayList.iterator();
        while( iterator.hasNext() ) {
            final GalleryItem next = (GalleryItem) iterator.next();

            try {
                if ( next.selected ) {
                    final UploadPhoto uploadPhoto = new UploadPhoto(next.path,false  );
                    uploadPhoto.source = next;
                    uploadPhoto.displayName = next.path;

                    arrayList2.add(uploadPhoto);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Intent intent;
        // No usable photo means a null Intent, although the result code is still RESULT_OK.
        if (arrayList2.isEmpty()) {
            intent = null;
        }
        else {
            intent = new Intent();
            intent.putExtra( "target", UploadPhotoTakeActivity.nextTarget);
            intent.putExtra( "data", UploadPhotoTakeActivity.data);
            intent.putExtra( "items", arrayList2);
            intent.putExtra( "userid", UploadPhotoTakeActivity.userid);
        }
        return intent;
    }

    @Override
    public final void onPostExecute(Intent intent) {
        this.progressDialog.dismiss();
        // -1 is Activity.RESULT_OK.
        activity.setResult(-1,intent);
        activity.finish();
    }

    @Override
    public final void onPreExecute() {
        this.progressDialog = new ProgressDialog( this.activity.mContext );
        final ProgressDialog progressDialog = this.progressDialog;
        final UploadPhotoTakeActivity uploadPhotoTakeActivity = this.activity;
        progressDialog.setMessage(uploadPhotoTakeActivity.getString( R.string.pleaseWait ) );
        this.progressDialog.show();
    }
}
