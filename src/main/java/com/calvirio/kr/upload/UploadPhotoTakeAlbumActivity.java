/*
 * Opens the system image picker as soon as the activity is created and passes the picker's result
 * to UploadPhotoTakeAlbumTask on the shared thread pool. onCreate reads the target, user id, data
 * map and selection limit into static fields, and decides between single and multi selection.
 * openSystemPicker uses the Photo Picker on API 33 and above and the document picker below that.
 * extractUris and copyUriToCacheFile turn a result into URIs and copy each one into a cache file
 * under NetworkApi.dir.
 */
package com.calvirio.kr.upload;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 시스템 사진 선택기를 통해 사진을 선택하는 Activity
 * <p/>
 * 해당 액티비티에서 선택한 파일에 대한 copy작업은 백그라운드로 수행합니다.
 * <p/>
 * Extra Data (intent)
 * <p/>
 * target : 촬영된 사진을 전달할 액티비티
 * userid : 로그인 중인 유저의 고유번호
 * (option) data : 사진데이타의 list Item을 hashmap으로 가져올 때 사용.
 * (option) multi : Y값이 전달될 경우 멀티선택
 * <p/>
 * 단, TourAlbum액티비티에서 보내진 target은 자동으로 멀티선택
 */
public class UploadPhotoTakeAlbumActivity extends Activity {

    // 최대선택가능한 사진개수
    protected static int COUNT_MAX = 10;
    // 전달받은 인텐드
    static String nextTarget;
    static String userid;
    static HashMap<String, String> data;
    Context mContext;

    private boolean isMultiUpload = false;

    /**
     * 선택 결과를 백그라운드에서 처리합니다
     */
    private void buildUploadResultAndFinish(Intent data) {
        // The copying runs off the main thread, and onActivityResult does nothing further after
        // this call.
        new UploadPhotoTakeAlbumTask(this, data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies the content into a new pick_ temp file in 8 KB chunks, using the extension from
     * guessExtFromMime. A null stream raises IOException, and errors while closing are ignored.
     */
    final File copyUriToCacheFile(Uri src) throws IOException {
        String ext = guessExtFromMime(src);
        File cacheDir = new File(com.igaworks.adbrix.internal.storage.NetworkApi.dir, "picker");
        if (cacheDir.exists() == false) cacheDir.mkdirs();

        File dst = File.createTempFile("pick_", ext, cacheDir);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(src);
            if (in == null) {
                throw new IOException("openInputStream returned null: " + src);
            }
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
            out.flush();
            return dst;
        } finally {
            if (in != null) try {
                in.close();
            } catch (Exception ignored) {
            }
            if (out != null) try {
                out.close();
            } catch (Exception ignored) {
            }
        }
    }

    final ArrayList<Uri> extractUris(Intent data) {
        ArrayList<Uri> out = new ArrayList<Uri>();

        // ClipData, which is filled on multi-selection, takes priority, and its items without a
        // URI are skipped. If neither ClipData nor data is set, the list comes back empty.
        if (data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                Uri uri = item.getUri();
                if (uri != null) out.add(uri);
            }
        } else if (data.getData() != null) {
            // 단일 선택
            out.add(data.getData());
        }

        return out;
    }

    /**
     * Only PNG and WebP get their own extensions. Any other type, a null type or a lookup error
     * gives .jpg; for example, image/heic becomes .jpg.
     */
    private String guessExtFromMime(Uri uri) {
        try {
            String mime = getContentResolver().getType(uri);
            if ("image/png".equals(mime)) return ".png";
            if ("image/webp".equals(mime)) return ".webp";
        } catch (Exception ignored) {
        }

        return ".jpg"; // default
    }

    private void openSystemPicker() {
        final boolean multi = isMultiUpload;
        // The request code records single or multi mode, and onActivityResult accepts both.
        final int reqCode = multi ? REQ_PICK_MULTI : REQ_PICK_SINGLE;

        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Photo Picker
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            // EXTRA_PICK_IMAGES_MAX caps the Photo Picker selection at COUNT_MAX. The document
            // picker gets no such cap, only the allow-multiple flag.
            if (multi) intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, COUNT_MAX);
        } else {
            // SAF
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        }

        startActivityForResult(intent, reqCode);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a missing result Intent returns RESULT_CANCELED to the caller.
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Any other request code is ignored and the screen stays open.
        if (requestCode == REQ_PICK_SINGLE || requestCode == REQ_PICK_MULTI)
            buildUploadResultAndFinish(data);   // 결과값을 백그라운드 처리로 전달
    }

    private static final int REQ_PICK_SINGLE = 5001;
    private static final int REQ_PICK_MULTI = 5002;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Intent intent = getIntent();

        // init data
        com.igaworks.adbrix.internal.storage.NetworkApi.initDir(mContext);
        nextTarget = intent.getStringExtra("target"); // 전달받을 액티비티
        userid = intent.getStringExtra("userid");

        data = (HashMap<String, String>) intent.getSerializableExtra("data");
        // 최대 선택 개수
        COUNT_MAX = 10;
        // COUNT_MAX is reset to 10 on each create, then replaced by a numeric max from the data
        // map.
        if (data != null && data.containsKey("max")) {
            try {
                COUNT_MAX = Integer.parseInt(data.get("max"));
            } catch (Exception e) {
            }
        }

        final String multi = intent.getStringExtra("multi");
        // isMultiUpload is only ever set true here; it starts false for each new instance.
        if ("Y".equals(multi) || "TourAlbum".equals(nextTarget)) isMultiUpload = true;

        // A screen recreated behind the open picker waits for that picker's result.
        if (savedInstanceState == null) openSystemPicker();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
