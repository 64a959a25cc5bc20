/*
 * Copies the image URIs from an incoming intent into local files in the background and returns
 * them as upload photos from UploadPhotoTakeAlbumActivity. onPreExecute shows a wait dialog and
 * doInBackground builds the result intent. onPostExecute then dismisses the dialog, sets the
 * activity result and finishes the activity. The target, data and userid extras come from static
 * fields of that activity, so those must be set before the task runs.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class UploadPhotoTakeAlbumTask extends AsyncTask<Void, Void, Intent> {
    public final Intent intent;
    public final UploadPhotoTakeAlbumActivity activity;
    public ProgressDialog progressDialog;

    public UploadPhotoTakeAlbumTask(final UploadPhotoTakeAlbumActivity activity, final Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void onPreExecute() {
        final UploadPhotoTakeAlbumActivity act = this.activity;
        this.progressDialog = new ProgressDialog(act.mContext);
        this.progressDialog.setMessage(act.getString(R.string.pleaseWait));
        this.progressDialog.show();
    }

    @Override
    public final Intent doInBackground(final Void... params) {
        final UploadPhotoTakeAlbumActivity act = this.activity;
        try {
            ArrayList uris = act.extractUris(this.intent);
            // A null result, whether from here or from any failure below, ends the activity with
            // RESULT_CANCELED.
            if (uris.isEmpty()) return null;

            // Only the first COUNT_MAX URIs are kept; with a cap of 10, fifteen shared images
            // become the first ten.
            if (uris.size() > UploadPhotoTakeAlbumActivity.COUNT_MAX) {
                uris = new ArrayList(uris.subList(0, UploadPhotoTakeAlbumActivity.COUNT_MAX));
            }

            final ArrayList uploadPhotos = new ArrayList();
            final Iterator it = uris.iterator();
            while (it.hasNext()) {
                final Uri uri = (Uri) it.next();
                File file;
                try {
                    file = act.copyUriToCacheFile(uri);
                } catch (IOException e) {
                    continue;
                }
                // A URI that cannot be opened or copied is skipped rather than failing the whole
                // batch.
                if (file == null || !file.exists()) continue;
                UploadPhoto photo = new UploadPhoto(file.getAbsolutePath(), false);
                // The display name is the same absolute path of the copied file.
                photo.displayName = file.getAbsolutePath();
                uploadPhotos.add(photo);
            }

            // Null also comes back when every URI failed to copy, so the caller sees a cancel
            // rather than an empty list.
            if (uploadPhotos.isEmpty()) return null;

            Intent result = new Intent();
            result.putExtra("target", UploadPhotoTakeAlbumActivity.nextTarget);
            result.putExtra("data", UploadPhotoTakeAlbumActivity.data);
            result.putExtra("items", uploadPhotos);
            result.putExtra("userid", UploadPhotoTakeAlbumActivity.userid);
            return result;
        } catch (Exception e) {
            // Any other exception is printed and the method falls through to return null, which
            // cancels the pick.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onPostExecute(final Intent result) {
        if (this.progressDialog != null) this.progressDialog.dismiss();
        final UploadPhotoTakeAlbumActivity act = this.activity;
        if (result == null) {
            act.setResult(Activity.RESULT_CANCELED);
        } else {
            act.setResult(Activity.RESULT_OK, result);
        }
        act.finish();
    }
}
