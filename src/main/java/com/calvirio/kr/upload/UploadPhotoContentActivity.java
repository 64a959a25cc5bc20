/*
 * Previews the first selected photo and uploads the selection with form fields from the "data"
 * extra. The result of UploadPhotoTask arrives in handleMessage, which stores it in the public
 * static fields lastResult and lastPath for other code to read after this activity finishes;
 * onCreate resets them to 0 and null first. Cancel and Back both go back to
 * UploadPhotoTakeActivity with the same user, cid, data and action.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoContentActivity extends Activity implements Handler.Callback {
    private final String TAG = "UploadPhotoContentActivity";
    /**
     * Static, so the user id and cid are held by the class across instances; onCreate overwrites
     * them from each launching intent.
     */
    private static String userid;
    private static int cid;
    private List<UploadPhoto> items;
    private HashMap<String, String> data;
    private ImageView imageView;
    private UploadPhotoTask uploadTask;
    public static int lastResult;
    public static String lastPath;
    public static JSONObject lastUploadResult;
    private Context mContext;

    public void onClickImage(View view) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        lastResult = msg.arg1;
        if (null != msg.obj) {
            try {
                // Expects JSON shaped as body.result[0]; a missing key, a non-array result or an
                // empty array throws JSONException, which is printed and leaves lastPath at the
                // null set in onCreate.
                JSONObject obj = new JSONObject(msg.obj.toString());
                obj = obj.getJSONObject("body");
                JSONArray array = obj.getJSONArray("result");
                obj = array.getJSONObject(0);
                // The path is kept only for the "PhotoImg" target; optString gives an empty string
                // when fullPath is absent.
                if ("PhotoImg".equals(data.get("target"))) {
                    lastPath = obj.optString("fullPath");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // The activity closes after any upload reply, whether it parsed or not.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the cancel path, so it reopens the picker instead of only closing.
        onClickCancel(null);
    }

    public void onClickCancel(View view) {
        PlatformInfo.preventDoubleClick(view);
        Intent intent = new Intent(mContext, UploadPhotoTakeActivity.class);
        intent.putExtra("target", "PhotoImg");
        intent.putExtra("userid", userid);
        intent.putExtra("cid", cid);
        intent.putExtra("data", getIntent().getSerializableExtra("data"));
        intent.putExtra("action", getIntent().getStringExtra("action"));
        startActivity(intent);
        finish();
    }

    public void onClickRegister(View view) {
        // Unlike the paged viewer, no "userid" field is added here; only the entries of the "data"
        // map are sent.
        List args = new ArrayList();
        for (String k : data.keySet())
            args.add(new NameValuePair(k, data.get(k)));
        // A null target, or any target other than "PhotoImg", counts as a contest upload and turns
        // the success message on.
        boolean isContest = !"PhotoImg".equals(data.get("target"));
        uploadTask = new UploadPhotoTask(this, App.getUploadUrl(), args, items);
        uploadTask.setDisplaySuccessMessage(isContest);
        uploadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF2C2C2C);
        lastResult = 0;
        lastPath = null;
        lastUploadResult = null;

        mContext  = this;
        setContentView(R.layout.upload_photocontest);

        Intent intent = getIntent();
        userid = intent.getStringExtra("userid");
        cid = intent.getIntExtra("cid", 0);
        items = (List) intent.getSerializableExtra("items");

        // finish does not end onCreate; the else branch keeps a null, empty or null-first list
        // from being read further, and data then stays null.
        if ((items == null) || (items.size() == 0) || (items.get(0) == null)) {
            finish();
        } else {
            data = (HashMap) intent.getSerializableExtra("data");
            imageView = findViewById(R.id.imageView1);
            File file = items.get(0).file;
            Glide.with(this).load(Uri.fromFile(file)).into(imageView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        if (isFinishing())
            if ((uploadTask != null) && (uploadTask.getStatus().equals(AsyncTask.Status.RUNNING)))
                uploadTask.cancel(true);
        super.onDestroy();
    }
}
