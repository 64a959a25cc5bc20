/*
 * Previews the first chosen photo for a contest entry and uploads every item with the fields of
 * the "data" extra. handleMessage only copies the result code into the public static lastResult,
 * reset to 0 in onCreate, and leaves the activity open. Cancel and Back return to
 * UploadPhotoTakeActivity with target "PhotoContest" and the same user, cid, data and action.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UploadPhotoContestActivity extends Activity implements Handler.Callback {
    /**
     * Static, so these keep the values of the latest launch and are what onClickCancel passes back
     * to the picker.
     */
    private static String userid;
    private static int cid;
    private List<UploadPhoto> items;
    private HashMap<String, String> data;
    private ImageView imageView;
    private UploadPhotoTask uploadTask;
    public static int lastResult;
    private Context mContext;

    public void onClickImage(View view) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        // msg.obj is not read here; only arg1 is kept.
        lastResult = msg.arg1;
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the cancel path, reopening the picker instead of only closing.
        onClickCancel(null);
    }

    public void onClickCancel(View view) {
        PlatformInfo.preventDoubleClick(view);
        Intent intent = new Intent(mContext, UploadPhotoTakeActivity.class);
        intent.putExtra("target", "PhotoContest");
        intent.putExtra("userid", userid);
        intent.putExtra("cid", cid);
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        intent.putExtra("action", getIntent().getStringExtra("action"));
        startActivity(intent);
        // Finishing after startActivity replaces this screen with the picker rather than stacking
        // it.
        finish();
    }

    public void onClickRegister(View view) {
        List files = new ArrayList();
        // Every item's file is collected, whatever its remote flag.
        for (UploadPhoto item : items)
            files.add(item.file);

        // Only the "data" entries are sent as fields; no "userid" is added, and no success-message
        // setting is made before execute.
        List args = new ArrayList();
        for (String k : data.keySet())
            args.add(new NameValuePair(k, data.get(k)));
        uploadTask = new UploadPhotoTask(this, App.getUploadUrl(), args, items);
        uploadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF2C2C2C);
        lastResult = 0;

        mContext  = this;
        setContentView(R.layout.upload_photocontest);

        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        cid = intent.getIntExtra("cid", 0);
        items = (List) intent.getSerializableExtra("items");

        // finish does not stop onCreate, so the else branch guards the reads; with a null, empty
        // or null-first list, data and imageView stay null.
        if ((items == null) || (items.isEmpty()) || (items.get(0) == null)) {
            finish();
        } else {
            data = (HashMap) intent.getSerializableExtra("data");
            imageView = findViewById(R.id.imageView1);
            File file = items.get(0).file;
            // Only the first item is previewed, loaded from its local file through Glide.
            Glide.with(this).load(Uri.fromFile(file)).into(imageView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Only a finishing activity cancels a running upload; recreation leaves it running.
        if (isFinishing())
            if ((uploadTask != null) && (uploadTask.getStatus().equals(AsyncTask.Status.RUNNING)))
                uploadTask.cancel(true);
        super.onDestroy();
    }
}
