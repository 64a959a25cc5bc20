/*
 * Builds a tour album from a title, a description, a visibility flag and a grid of photos, and
 * sends it with UploadPhotoTask to the upload URL. When launched with reqCode 13 it edits an
 * existing album: cid names the album, TourAlbumDetailTask is started for it, and remote photos
 * removed from it are gathered in removeItems so their file names go out with the request.
 * Otherwise the photos arrive in the items extra. New photos come back from
 * UploadPhotoTakeActivity, and an item screen returns photos to remove; both arrive through
 * onActivityResult, which then notifies the grid adapter.
 */
package com.calvirio.kr.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.dialog.AlertClickListener;
import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.widget.GridItemClickListener;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadTourAlbumActivity extends Activity implements Handler.Callback {
    private static final String TAG = UploadTourAlbumActivity.class.getSimpleName();
    /**
     * These are static and set from each launch intent, so a later instance overwrites them for
     * all.
     */
    static String userid;
    static int cid;
    private boolean isModify = false;
    private UploadPhotoTask uploadTask;

    public List<UploadPhoto> items;
    public List<UploadPhoto> removeItems;
    public Context mContext;
    public TourAlbumGridAdapter adapterGrid;

    int itemWidth;
    int viewWidth;
    public EditText editTitle;
    EditText editDescription;
    CheckBox chkShowYn;
    private ExpandableGridView gridView;

    /**
     * Holds arg1 of the last message passed to handleMessage; onCreate resets it to 0.
     */
    public static int lastResult;
    protected static final int ACTION_TOURALBUM_ADD = 99;
    protected static final int ACTION_TOURALBUM_ITEMVIEW = 98;

    final void initView() {
        adapterGrid = new TourAlbumGridAdapter(this);
        gridView.setAdapter(adapterGrid);
        // Adding is enabled only below ten photos; with 10 items the add button is disabled.
        findViewById(R.id.btn_add).setEnabled(items.size() < 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTION_TOURALBUM_ADD:
                    List<UploadPhoto> added = (List<UploadPhoto>) data.getSerializableExtra("items");
                    addItems(added);
                    adapterGrid.notifyDataSetChanged();
                    break;
                case ACTION_TOURALBUM_ITEMVIEW:
                    UploadPhoto item = (UploadPhoto) data.getSerializableExtra("item");
                    // Only a photo that is actually in the list is dropped. A remote one is kept
                    // in removeItems so that its file name goes into removeFiles when an edited
                    // album is registered.
                    if (this.items.remove(item)) {
                        if (item.remote) removeItems.add(item);
                    }
                    adapterGrid.notifyDataSetChanged();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    public void addItems(List<UploadPhoto> items) {
        if (this.items == null) {
            this.items = new ArrayList<UploadPhoto>();
        }
        // Appends to the photos already shown and does not filter out duplicates.
        this.items.addAll(items);
    }

    public void onClickAdd(View v) {
        PlatformInfo.preventDoubleClick(v);
        final Intent intent = new Intent(mContext, UploadPhotoTakeActivity.class);
        // Sends the current count and list along with the album's userid and cid; the picked
        // photos come back under ACTION_TOURALBUM_ADD.
        intent.putExtra("itemCount", items.size());
        intent.putExtra("items", (Serializable) items);
        intent.putExtra("reqCode", ACTION_TOURALBUM_ADD);
        intent.putExtra("target", "TourAlbum");
        intent.putExtra("userid", userid);
        intent.putExtra("action", "album");
        intent.putExtra("cid", cid);
        startActivityForResult(intent, ACTION_TOURALBUM_ADD);
    }

    public void onClickCancel(View v) {
        finish();
    }

    public void onClickRegister(View view) {
        final String title = editTitle.getText().toString().trim();
        final String description = editDescription.getText().toString().trim();
        // An empty or blank title stops registration, and the field's hint is shown as the dialog
        // message.
        if (title.length() == 0) {
            new AlertDialog.Builder(mContext).setMessage(editTitle.getHint()).setPositiveButton(android.R.string.ok, new AlertClickListener(this, 2)).create().show();
            return;
        }
        ArrayList<File> files = new ArrayList<File>();
        for (UploadPhoto item : items) {
            if (item.remote) continue;
            files.add(item.file);
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("userid", userid));
        params.add(new NameValuePair("title", title));
        params.add(new NameValuePair("description", description));
        // Visibility is sent as Y or N from the check box, which onCreate ticks by default.
        params.add(new NameValuePair("showYn", chkShowYn.isChecked() ? "Y" : "N"));
        // Only edits send the action, the album id, the removed file names and the count of new
        // local photos; a new album sends just the four fields above.
        if (isModify) {
            params.add(new NameValuePair("action", "modify"));
            params.add(new NameValuePair("cid", String.valueOf(cid)));
            params.add(new NameValuePair("removeFiles", getRemoveFiles()));
            params.add(new NameValuePair("uploadFileCount", String.valueOf(getUploadFileCount())));
        }
        // All items, remote ones included, go to the task together with the parameters.
        uploadTask = new UploadPhotoTask(this, App.getUploadUrl(), params, items);
        uploadTask.execute();
    }

    /**
     * Counts photos not yet on the server: three items with one remote give 2.
     */
    private int getUploadFileCount() {
        int count = 0;
        for (UploadPhoto item : items) {
            if (!item.remote) {
                count++;
            }
        }
        return count;
    }

    /**
     * Joins the last path segment of each removed photo's URI with spaces, so URIs ending in
     * /a.jpg and /b.jpg give "a.jpg b.jpg" and trim drops the trailing space. With nothing removed
     * the result is an empty string.
     */
    private String getRemoveFiles() {
        final StringBuilder sb = new StringBuilder();
        for (UploadPhoto item : removeItems) {
            String filename = item.getUri().toString();
            sb.append(filename.substring(filename.lastIndexOf('/') + 1));
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xff2C2C2C);
        lastResult = 0;
        mContext = this;
        Intent intent = getIntent();
        final DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;
        // Stores a quarter of the screen width as itemWidth, for example 270 on a 1080-pixel
        // screen, and the full width as viewWidth.
        itemWidth = width / 4;
        viewWidth = width;
        userid = intent.getStringExtra("userid");
        int requestCode = intent.getIntExtra("reqCode", -1);
        if (requestCode == 13) {
            isModify = true;
            cid = intent.getIntExtra("cid", -1);
            items = new ArrayList<UploadPhoto>();
            removeItems = new ArrayList<UploadPhoto>();
            getTourAlbumInfo();
        } else {
            items = (List<UploadPhoto>) intent.getSerializableExtra("items");
            // When no usable first photo was passed, the list is reset and onCreate returns before
            // any layout is set.
            if (items == null || items.size() == 0 || items.get(0) == null) {
                items = new ArrayList<UploadPhoto>();
                return;
            }
        }
        setContentView(R.layout.upload_tour_album);

        View btnAdd = findViewById(R.id.btn_add);
        // The add button is hidden here; initView afterwards changes only its enabled state.
        btnAdd.setVisibility(View.GONE);
        chkShowYn = findViewById(R.id.chkShowYn);
        chkShowYn.setChecked(true);
        editTitle = findViewById(R.id.editText1);
        editDescription = findViewById(R.id.editText2);
        gridView = findViewById(R.id.gridView1);
        gridView.setExpanded(true);
        gridView.setOnItemClickListener(new GridItemClickListener(this, 3));
        initView();
    }

    @Override
    public void onDestroy() {
        if (isFinishing()) {
            // Only a finishing activity cancels a running upload, so a recreation such as a
            // rotation leaves the upload running.
            if (uploadTask != null && uploadTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                uploadTask.cancel(true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean handleMessage(Message msg) {
        lastResult = msg.arg1;
        return true;
    }

    AsyncTask<Void, Void, JSONObject> tourAlbumGetTask = null;

    @SuppressLint("StaticFieldLeak")
    private synchronized void getTourAlbumInfo() {
        // The method is synchronized and guarded by this field, and the field is never cleared
        // here, so the detail task starts at most once per activity instance.
        if (tourAlbumGetTask != null) return;
        tourAlbumGetTask = new TourAlbumDetailTask(this);
        tourAlbumGetTask.execute();
    }
}
