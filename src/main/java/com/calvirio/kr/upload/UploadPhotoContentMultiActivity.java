/*
 * Shows the selected photos in a grid and lets the user add more, open one, or upload all of them.
 * onClickAdd, also reached through Back and Cancel, opens UploadPhotoTakeActivity for a result;
 * the returned list replaces items in place through setItems and the adapter is refreshed. Results
 * from the item view and from UploadPhotoTask both end in handleMessage, which records lastResult
 * and lastPath in public static fields and finishes. A cancelled picker finishes this activity
 * too.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.widget.GridItemClickListener;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPhotoContentMultiActivity extends Activity implements Handler.Callback {
    private static final String TAG = "UploadPhotoContentMultiActivity";
    /**
     * onActivityResult tells a result from the item view (0x60) and one from the picker (0x61)
     * apart by these request codes.
     */
    protected static final int ACTION_PHOTO_CONTENT_ITEMVIEW = 0x60;
    protected static final int ACTION_PHOTO_CONTENT_ADD = 0x61;
    public static String userid;
    private ExpandableGridView gridView;
    private static int cid;
    public UploadPhotoContentMultiAdapter adapterGrid;
    public List<UploadPhoto> items;
    public List<UploadPhoto> removeItems = new ArrayList();
    /**
     * Widths in pixels, filled once in onCreate from the default display.
     */
    int itemWidth;
    int viewWidth;
    public static int lastResult;
    public static String lastPath;
    private UploadPhotoTask uploadTask;
    public Context mContext;

    /**
     * Converts density-independent pixels to pixels with the current display metrics and
     * truncates; 10 dp at density 2.625 gives 26.25, returned as 26.
     */
    final int dpToPx(float dp) {
        final Resources r = getResources();
        final float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return (int) px;
    }

    private void initView() {
        adapterGrid = new UploadPhotoContentMultiAdapter(this);
        gridView.setAdapter(adapterGrid);
    }

    @Override
    public boolean handleMessage(Message msg) {
        lastResult = msg.arg1;
        if (null != msg.obj) {
            try {
                JSONObject obj = new JSONObject(msg.obj.toString());
                // Only a top-level "path" string is read, unlike the nested body.result shape in
                // UploadPhotoContentActivity; onCreate does not reset lastPath, so a parse error
                // leaves its earlier value.
                lastPath = obj.optString("path");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            // A RESULT_OK from the item view carries "result" and "json" extras, as
            // PagedImageViewerActivity returns them; they are rebuilt into a Message so the same
            // handleMessage path records them and finishes.
            if (requestCode == ACTION_PHOTO_CONTENT_ITEMVIEW) {
                String json = intent.getStringExtra("json");
                Message msg = Message.obtain();
                msg.arg1 = intent.getIntExtra("result", 0);
                msg.obj = json;
                handleMessage(msg);
            } else {
                if (requestCode == ACTION_PHOTO_CONTENT_ADD) {
                    // The returned list replaces the current items rather than being appended to
                    // them.
                    List<UploadPhoto> newItems = (List) intent.getSerializableExtra("items");
                    setItems(newItems);

                    // setItems changes the list contents, so the adapter is notified for the grid
                    // to redraw.
                    adapterGrid.notifyDataSetChanged();
                } else {
                    super.onActivityResult(requestCode, resultCode, intent);
                }
            }
        } else if ((resultCode == RESULT_CANCELED) && (requestCode != ACTION_PHOTO_CONTENT_ITEMVIEW)) {
            // A cancelled picker or other request closes this screen, while a cancel from the item
            // view keeps the grid open.
            finish();
        }
    }

    /**
     * The first call copies the given list; later calls clear and refill the same list object, so
     * any reference to items taken earlier sees the new contents.
     */
    public void setItems(List<UploadPhoto> items) {
        if (this.items == null) {
            this.items = new ArrayList(items);
        } else {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reopens the picker rather than leaving; the screen then closes only when the picker
        // is cancelled, through onActivityResult.
        onClickAdd(null);
    }

    public void onClickAdd(View view) {
        PlatformInfo.preventDoubleClick(view);
        Intent i = new Intent(mContext, UploadPhotoTakeActivity.class);
        i.putExtra("itemCount", items.size());
        i.putExtra("items", (java.io.Serializable) items);
        // The request code is also sent as the "reqCode" extra, matching the one passed to
        // startActivityForResult.
        i.putExtra("reqCode", ACTION_PHOTO_CONTENT_ADD);
        i.putExtra("target", "PhotoImg");
        i.putExtra("userid", userid);
        i.putExtra("action", "album");
        i.putExtra("cid", cid);
        i.putExtra("multi", "Y");
        i.putExtra("data", getIntent().getSerializableExtra("data"));
        startActivityForResult(i, ACTION_PHOTO_CONTENT_ADD);
    }

    public void onClickCancel(View view) {
        onClickAdd(view);

        return;
    }

    public void onClickRegister(View view) {
        List<File> files = new ArrayList<>();
        for (UploadPhoto item : items) {
            if (false == item.remote)
                files.add(item.file);
        }
        List<NameValuePair> args = new ArrayList<>();
        @SuppressWarnings("unchecked")
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        // As in PagedImageViewerActivity, the intent must carry the "data" map; its entries are
        // followed by a "userid" field taken from the static user id.
        for (String k : data.keySet()) {
            args.add(new NameValuePair(k, data.get(k)));
        }
        args.add(new NameValuePair("userid", userid));
        // All items, remote ones included, are handed to the task, with this activity as its
        // callback.
        uploadTask = new UploadPhotoTask(this, App.getUploadUrl(), args, items);
        uploadTask.setDisplaySuccessMessage(false);
        uploadTask.execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF2C2C2C);
        lastResult = 0;

        mContext = this;
        Intent intent = getIntent();

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        viewWidth = metrics.widthPixels;
        // Integer division gives a quarter of the screen width; a 1080-pixel wide screen gives
        // 270, and 1081 also gives 270.
        itemWidth = (metrics.widthPixels / 4);

        items = (List) intent.getSerializableExtra("items");
        // An empty selection starts an empty grid, which the picker fills.
        if (items == null || items.isEmpty() || items.get(0) == null) {
            items = new ArrayList();
        }

        userid = intent.getStringExtra("userid");
        // userid and cid are static, so the latest launch's values are what onClickAdd and the
        // upload send.
        cid = intent.getIntExtra("cid", 0);


        setContentView(R.layout.upload_photocontent_multi);
        gridView = findViewById(R.id.gridView1);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(new GridItemClickListener(this, 2));

        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only a finishing activity cancels a running upload; recreation, such as a rotation,
        // leaves it running.
        if (isFinishing())
            if ((uploadTask != null) && (uploadTask.getStatus().equals(AsyncTask.Status.RUNNING)))
                uploadTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }
}
