/*
 * Takes one photo with the system camera and hands it back as a one-item upload list. onCreate
 * stores the target, userid and data extras in static fields and starts the capture.
 * doTakePhotoAction points the camera at a new file exposed through a FileProvider URI.
 * onActivityResult wraps that file in an UploadPhoto, copies its EXIF tags and shows a preview,
 * then registers the photo at once through onClickRegister, which finishes with RESULT_OK. A
 * cancelled capture finishes with RESULT_CANCELED, and onClickCancel starts a new capture. The
 * capture file path survives recreation through the saved instance state.
 */
package com.calvirio.kr.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import androidx.core.content.FileProvider;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UploadPhotoTakeCameraActivity extends Activity {
    private static final String TAG = UploadPhotoTakeCameraActivity.class.getSimpleName();

    /**
     * These are static, so values from the last launch remain until onCreate overwrites them;
     * onClickRegister copies them into the result.
     */
    private static String nextTarget;
    private static String userid;
    private static HashMap<String, String> data;

    private static final int PICK_FROM_CAMERA = 0;

    /**
     * The capture file is also kept in the saved state, so it survives this activity being
     * recreated while the camera app is in front.
     */
    private static Uri mImageCaptureUri;
    /**
     * The file the camera writes to; each new capture deletes the previous file first.
     */
    private static File mImageCaptureFile;

    private Context mContext;
    private ImageView imageView;
    private UploadPhoto uploadPhotoItem;

    @SuppressLint("NewApi") private void doTakePhotoAction() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
// 임시로 사용할 파일의 경로를 생성
        if (mImageCaptureFile != null && mImageCaptureFile.exists()) mImageCaptureFile.delete();
        // A 14-digit timestamp to the second keeps file names apart, and the leading dot hides the
        // file in the storage directory.
        final String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        final String filename = ".img_" + timeStamp + ".jpg";
        mImageCaptureFile = new File(NetworkApi.dir, filename);
        // The authority is the package name plus .fileprovider, which has to match the app's
        // declared FileProvider. The added flag grants read access on this URI to the camera app.
        mImageCaptureUri = FileProvider.getUriForFile(this, App.getApp().getPackageName() + ".fileprovider", mImageCaptureFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UploadPhotoTakeCameraActivity.mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK ends this screen as cancelled, whatever the request code.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (requestCode == PICK_FROM_CAMERA) {
            try {
                final UploadPhoto photo = new UploadPhoto(mImageCaptureFile.getPath(), false);
                // Copies EXIF tags from the capture onto the file the photo object holds, so
                // metadata carries over; a re-encoded photo is already turned upright, so its
                // orientation tag is reset.
                UploadPhoto.copyExifTags(mImageCaptureFile.getPath(), photo.file.getPath());
                // The orientation is reset only when the photo object holds a file other than the
                // capture and the capture's EXIF orientation is non-zero.
                if (!photo.file.equals(mImageCaptureFile) && UploadPhotoItem.getExifOrientation(mImageCaptureFile.getPath()) != 0) {
                    UploadPhoto.markUpright(photo.file.getPath());
                }
                uploadPhotoItem = photo;
                Glide.with(this).load(Uri.fromFile(photo.file)).into(imageView);
                // Registration runs straight after the preview is set, so the preview shows only
                // until finish takes effect.
                onClickRegister(null);
            } catch (final IOException e) {
                // the photo could not be prepared; stay on this screen
            }
        }
    }

    public void onClickCancel(View v) {
        doTakePhotoAction();
    }

    public void onClickRegister(View view) {
        ArrayList<UploadPhoto> items = new ArrayList<UploadPhoto>();
        items.add(uploadPhotoItem);
        final Intent intent = new Intent();
        intent.putExtra("target", nextTarget);
        intent.putExtra("data", data);
        intent.putExtra("items", items);
        // The intent was just created, so userid is always added here.
        if (!intent.hasExtra("userid")) intent.putExtra("userid", userid);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xff2C2C2C);
        mContext = this;
        final Intent intent = getIntent();
        NetworkApi.initDir(mContext);
        nextTarget = intent.getStringExtra("target");
        userid = intent.getStringExtra("userid");
        data = (HashMap<String, String>) intent.getSerializableExtra("data");
        setContentView(R.layout.upload_photo_take_camera);
        imageView = findViewById(R.id.imageView1);
        // A screen recreated while the camera is in front waits for that capture.
        if (savedInstanceState == null) doTakePhotoAction();
        else mImageCaptureFile = new File(savedInstanceState.getString("captureFile"));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the path under the captureFile key, which onCreate reads back when the activity
        // is recreated.
        outState.putString("captureFile", mImageCaptureFile.getPath());
    }

}
