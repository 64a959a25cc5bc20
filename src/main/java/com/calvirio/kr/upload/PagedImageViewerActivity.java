/*
 * Pages through a list of UploadPhoto items, one full-size image per page, with an "n/total"
 * label, and can upload them all. onCreate reads the items, start index and user id from the
 * intent, then initView wires the pager. onClickRegister builds form fields from the "data" extra
 * plus "userid" and runs UploadPhotoTask with this activity as its callback. handleMessage then
 * returns the result code and JSON text to the caller and finishes.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.igaworks.adbrix.internal.push.NameValuePair;
import com.igaworks.adbrix.internal.upload.UploadPhoto;
import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PagedImageViewerActivity extends Activity implements Handler.Callback {
    private List<UploadPhoto> items;
    private int currentIndex = 0;
    private Class<? extends Activity> caller;
    private UploadPhotoTask uploadTask;
    private String userid;
    private TextView txtCurrentIndex;
    private ViewPager pager;
    private Context mContext;

    private void initView() {
        // Each page is a bare ImageView created on demand and removed in destroyItem, so only the
        // pages the pager keeps alive hold images.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(mContext);
                Glide.with(mContext).load(items.get(position).getUri()).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageIndex(position);
            }
        });
        // The label is set directly here too, so it is filled at start without relying on
        // onPageSelected firing for the first page.
        pager.setCurrentItem(currentIndex);
        updatePageIndex(currentIndex);
    }

    private void updatePageIndex(int idx) {
        // Converts the zero-based position to one-based text; for example, position 0 of 5 items
        // shows "1/5".
        txtCurrentIndex.setText(String.format("%d/%d", idx + 1, items.size()));
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intent i = new Intent();
        // arg1 is passed on as "result" and msg.obj as "json" text; msg.obj must be non-null here,
        // since toString is called on it.
        i.putExtra("result", msg.arg1);
        i.putExtra("json", msg.obj.toString());
        setResult(RESULT_OK, i);
        finish();
        return true;
    }

    public void onClickCancel(View view) {
        // No result is set, so the caller gets the Activity default, RESULT_CANCELED.
        finish();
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

        // The launching intent must carry a "data" map; each entry becomes one form field, and
        // "userid" is appended after those entries.
        for (String k : data.keySet()) {
            args.add(new NameValuePair(k, data.get(k)));
        }
        args.add(new NameValuePair("userid", userid));
        // The whole items list, remote items included, goes to the task.
        uploadTask = new UploadPhotoTask(this, App.getUploadUrl(), args, items);
        uploadTask.setDisplaySuccessMessage(false);
        uploadTask.execute();
    }

    @Override
    @SuppressWarnings({ "unchecked"})
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFF2C2C2C);
        setContentView(R.layout.upload_paged_imageviewer);

        Intent intent = getIntent();
        items = (List<UploadPhoto>) intent.getSerializableExtra("items");
        userid = intent.getStringExtra("userid");
        caller = (Class<? extends Activity>) intent.getSerializableExtra("from");
        currentIndex = intent.getIntExtra("index", 0);
        pager = findViewById(R.id.viewPager);
        txtCurrentIndex = findViewById(R.id.txtNavPage);
        initView();
    }

    @Override
    public void onDestroy() {
        // Only a finishing activity cancels a running upload; a destroy for recreation, such as a
        // rotation, leaves the task running.
        if (isFinishing()) {
            if (uploadTask != null && uploadTask.getStatus().equals(AsyncTask.Status.RUNNING))
                uploadTask.cancel(true);
        }
        super.onDestroy();
    }
}
