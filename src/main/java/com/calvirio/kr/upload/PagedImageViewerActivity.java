package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.igaworks.adbrix.internal.A1.e;
import com.igaworks.adbrix.internal.K3.f;
import com.igaworks.adbrix.internal.M3.b;
import com.igaworks.adbrix.internal.M3.g;
import com.igaworks.adbrix.internal.f1.a;
import com.calvirio.kr.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the picked images page by page and can start the upload from here.
 */
public class PagedImageViewerActivity extends Activity implements Handler.Callback {
    private List<b> items;
    private int currentIndex = 0;
    private Class<? extends Activity> callee;
    private g uploadTask;
    private String userid;
    private TextView txtCurrntIndex;
    private a pager;
    private Context mContext;

    private void initView() {
        new DataSetObservable();
        // pager is never assigned, so setting it up always fails
        throw new NullPointerException();
    }

    private void updatePageIndex(int idx) {
        // The page label is one-based, so index 0 of 5 items shows "1/5".
        txtCurrntIndex.setText(String.format("%d/%d", idx + 1, items.size()));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The upload outcome goes back to the caller, with arg1 as "result" and the object's text
        // as "json".
        Intent i = new Intent();
        i.putExtra("result", msg.arg1);
        i.putExtra("json", msg.obj.toString());
        setResult(RESULT_OK, i);
        finish();
        return true;
    }

    public void onClickCancel(View view) {
        finish();
    }

    public void onClickRegister(View view) {
        List<File> files = new ArrayList<>();
        for (b item1 : items) {
            if (false == item1.e)
                files.add(item1.c);
        }

        List<f> args = new ArrayList<>();
        @SuppressWarnings("unchecked")
        HashMap<String, String> data = (HashMap<String, String>) getIntent().getSerializableExtra("data");

        // Every entry of the "data" extra becomes an upload argument, so the caller must pass that
        // extra; "userid" is always appended after them.
        for (Object o : data.keySet()) {
            String k = (String) o;
            args.add(new f(k, data.get(k)));
        }
        args.add(new f("userid", userid));
        uploadTask = new g(this, args, items);
        // This screen always sets the flag false, while the single-photo screen sets it from the
        // target.
        uploadTask.i = false;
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
        items = (List<b>) intent.getSerializableExtra("items");
        userid = intent.getStringExtra("userid");
        callee = (Class<? extends Activity>) intent.getSerializableExtra("from");
        // Without an "index" extra the first page is shown.
        currentIndex = intent.getIntExtra("index", 0);
        e.p(findViewById(R.id.viewPager));
        txtCurrntIndex = (TextView) findViewById(R.id.txtNavPage);
        initView();
    }

    @Override
    public void onDestroy() {
        // A running upload is cancelled only when the screen is really closing, not when it is
        // recreated.
        if (isFinishing()) {
            if (uploadTask != null && uploadTask.getStatus().equals(AsyncTask.Status.RUNNING))
                uploadTask.cancel(true);
        }
        super.onDestroy();
    }
}
