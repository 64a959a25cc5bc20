/*
 * Presents a grid of device gallery images for picking photos, or, when the action extra is
 * camera, launches the camera at once; the chosen or taken photos then go to the screen named by
 * the target extra. onCreate reads the intent into static fields (target, user id, data map,
 * selection limit). The routing code in handleTakenImage and onActivityResult reads those fields
 * later. In grid mode, an adapter holds the gallery items and a LoadImagesTask is started with it
 * to load the gallery. updateOkButton keeps the OK button in step with the selection count, and
 * onClickOk hands off to PrepareUploadTask. A camera result comes back through onActivityResult,
 * which sends the photo onward as a one-element items list.
 */
package com.calvirio.kr.upload;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvirio.kr.App;
import com.calvirio.kr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 갤러리 내 사진을 선택, 업로드, 촬영할 수 있는 통합 Activity
 * <p/>
 * Extra Data (intent)
 * <p/>
 * items : 기존 선택된 사진 목록
 * (필수) target : 촬영된 사진을 전달할 액티비티 (TourAlbum, PhotoContest, PhotoContent, PhotoImg)
 * userid : 로그인 중인 유저의 고유번호
 * (option) action : camera 전달된다면 액티비티가 시작하자마자 촬영 액션 수행함.
 * (option) data : 사진데이타의 list Item을 hashmap으로 가져올 때 사용.
 * (option) multi : Y값이 전달될 경우 멀티선택 UI가 제공
 * <p/>
 * 단, TourAlbum액티비티에서 보내진 target은 자동으로 멀티선택 UI
 */
public class UploadPhotoTakeActivity extends Activity {

    private static final String TAG = UploadPhotoTakeActivity.class
            .getSimpleName();

    // 사진 RequestCode
    private static final int PICK_FROM_CAMERA = 0;
    private static final int PICK_FROM_ALBUM = 1;
    /**
     * CROP_FROM_CAMERA is the only request code that reaches handleTakenImage. This class itself
     * launches only PICK_FROM_CAMERA.
     */
    private static final int CROP_FROM_CAMERA = 2;

    // 카메라파일임시저장
    private static File mImageCaptureFile;
    /**
     * Static, so the capture file outlives the activity instance. onSaveInstanceState also stores
     * its path for a recreated screen.
     */
    private static Uri mImageCaptureUri;

    // 크롭파일임시저장
    private static File mImageCropFile;
    /**
     * handleTakenImage reads the crop file as its last bitmap source, when the result carries no
     * EXTRA_OUTPUT extra.
     */
    private static Uri mImageCropUri;

    // 최대선택가능한 사진개수
    protected static int COUNT_MAX = 10;

    // 전달받은 인텐트
    public static String nextTarget;
    /**
     * These fields are static and rewritten by each onCreate, so they hold the values of the most
     * recently created instance.
     */
    public static String userid;
    public static HashMap<String, String> data;

    private TextView btnOkNum;
    private View btnOk;

    public Context mContext;

    int columnWidth;

    /**
     * Filled by getCursorCompat and closed in onDestroy if it is still open.
     */
    public Cursor imageCursor;
    public UploadPhotoTakeAdapter imageAdapter;
    private AsyncTask<Void, Void, Void> imageLoadtask;
    public GridView imagegrid;
    /**
     * Comes from the caller's reqCode extra and defaults to 0. It is compared with
     * UploadTourAlbumActivity.ACTION_TOURALBUM_ADD to decide whether the photo is returned as this
     * activity's result.
     */
    private int reqCode;
    private int itemCount;
    private ImageView picture;
    /**
     * When true, handleTakenImage prepends the photo to the grid instead of sending it onward. The
     * constructor and onCreate both set it false.
     */
    private boolean returnAlbum = false;

    private List<com.igaworks.adbrix.internal.upload.UploadPhoto> prevSelectedImages;
    /**
     * Grid items recovered from the items extra. initMultiSelectView seeds the adapter with the
     * enabled ones.
     */
    public List<com.igaworks.adbrix.internal.upload.GalleryItem> prevImageItems;
    public long lastId;

    /**
     * Set by doTakePhotoAction. In handleTakenImage it turns on writing the last known location
     * into the photo's EXIF GPS tags.
     */
    private boolean isStartCamera = false;
    private Button btnCamera;

    /**
     * 멀티업로드 tour albumn여부
     */
    boolean isMultiUpload = false;

    /**
     * Resets fields to the same values their initializers already give.
     */
    public UploadPhotoTakeActivity() {
        reqCode = 0;
        itemCount = 0;
        returnAlbum = false;
        isStartCamera = false;

        isMultiUpload = false;
        alertPrev = false;
    }

    /**
     * use Action Camera, open picture taking activity immediately
     */
    @SuppressLint("NewApi")
    private void doTakePhotoAction() { // 카메라 촬영 후 이미지 가져오기
        // Marks the capture so handleTakenImage later adds GPS data, and stops any gallery loading
        // before the camera takes over.
        isStartCamera = true;
        stopImageLoading();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Every capture uses the same file name, so a leftover file from an earlier capture is
        // deleted first.
        if (mImageCaptureFile != null && mImageCaptureFile.exists()) {
            mImageCaptureFile.delete();
        }

        // 임시로 사용할 파일의 경로를 생성
        String filename = ".tmp_photo.jpg";
        mImageCaptureFile = new File(com.igaworks.adbrix.internal.storage.NetworkApi.dir, filename);
        mImageCaptureUri = Uri.fromFile(mImageCaptureFile);
        // ownerOnly false grants write and read permission to all users, not only the owner.
        mImageCaptureFile.setWritable(true, false);
        mImageCaptureFile.setReadable(true, false);

        // EXTRA_OUTPUT asks the camera app to write the full image to this file rather than return
        // only a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
        startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * Converts density-independent pixels to pixels and truncates the result; for example, 48dp at
     * a display density of 2.0 gives 96.
     */
    final int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * 갤러리 데이타를 가져오는 Cursor를 리턴합니다.
     */
    public final Cursor getCursor() {
        return getCursorCompat();
    }

    private Cursor getCursorCompat() {
        final String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle. Only the id and file path
        // columns are fetched, and _ID DESC lists the newest rows first.
        imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.ImageColumns._ID + " DESC");
        return imageCursor;
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    // Handle Taken Image
    // ///////////////////////////////////////////////////

    private void handleTakenImage(Intent data) {
        // Looks for the bitmap in this order: the data parcelable in the result extras, then a
        // stream decoded from the result's data URI, then the EXTRA_OUTPUT file, and last the crop
        // file.
        Bitmap bmp = null;
        Uri tmpUri = null;
        Bundle extras = data.getExtras();

        if (extras != null) {
            bmp = extras.getParcelable("data");
        } else if (data.getData() != null) {
            Uri uri = data.getData();

            InputStream in;
            try {
                in = getContentResolver().openInputStream(uri);
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when neither the data parcelable nor the data URI gave a bitmap.
        if (bmp == null) {
            if (extras.containsKey(MediaStore.EXTRA_OUTPUT)) {
                Uri output = (Uri) extras.get(MediaStore.EXTRA_OUTPUT);
                tmpUri = output;

                bmp = BitmapFactory.decodeFile(output.getPath());

                // The EXIF source path comes from mImageCaptureUri. For a file URI it is the URI's
                // own path; otherwise it is the DATA column looked up through the content
                // resolver.
                Uri input = mImageCaptureUri;
                String inPath = null;

                if (input.getScheme().startsWith("file")) {
                    inPath = input.getPath();
                } else {
                    Cursor cursor = null;
                    try {
                        String[] projection = { MediaStore.Images.Media.DATA };
                        cursor = App.getApp().getContentResolver()
                                .query(input, projection, null, null, null);
                        int colIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        inPath = cursor.getString(colIdx);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

                // Copies the EXIF tags from the capture source onto the output file before any GPS
                // tags are added.
                com.igaworks.adbrix.internal.upload.UploadPhoto.copyExifTags(inPath, output.getPath());

                if (isStartCamera) {
                    //이미지 좌표 값 삽입
                    String imagePath = output.getPath();
                    try {
                        ExifInterface exifInterface = new ExifInterface(imagePath);
                        // getLatLong leaves the zero-filled array untouched when the file has no
                        // GPS tags. So 0,0 here means no location was stored, or one at exactly
                        // 0,0.
                        float[] latlng = new float[2];
                        exifInterface.getLatLong(latlng);
                        if (latlng[0] == 0 && latlng[1] == 0) {
                            // The coordinates written come from DeviceUtil.lastLocation.
                            double latitude = com.igaworks.adbrix.internal.push.DeviceUtil.lastLocation.getLatitude();
                            double longitude = com.igaworks.adbrix.internal.push.DeviceUtil.lastLocation.getLongitude();

                            // The hemisphere goes in the ref tag and the absolute value in the
                            // rational tag. A latitude of exactly 0 gets S.
                            final String latitudeRef = latitude > 0 ? "N" : "S";

                            // FORMAT_SECONDS yields degrees:minutes:seconds. For example, 37.5665
                            // gives about 37:33:59.4; the seconds are cut at the decimal point, so
                            // the tag written is 37/1,33/1,59/1.
                            String latitudeString = Location.convert(Math.abs(latitude), Location.FORMAT_SECONDS);
                            String[] latitudeParts = latitudeString.split(":");
                            String[] latitudeSecondParts = latitudeParts[2].split("\\.");

                            // split never returns an empty array for this input, so the seconds
                            // always come from latitudeSecondParts[0].
                            String latitudeSeconds = latitudeSecondParts.length == 0 ? latitudeParts[2] : latitudeSecondParts[0];

                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitudeParts[0] + "/1," + latitudeParts[1] + "/1," + latitudeSeconds + "/1");
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);

                            // Same conversion for longitude, with E for positive values and W
                            // otherwise.
                            final String longitudeRef = longitude > 0 ? "E" : "W";

                            String longitudeString = Location.convert(Math.abs(longitude), Location.FORMAT_SECONDS);
                            String[] longitudeParts = longitudeString.split(":");
                            String[] longitudeSecondParts = longitudeParts[2].split("\\.");

                            String longitudeSeconds = longitudeSecondParts.length == 0 ? longitudeParts[2] : longitudeSecondParts[0];

                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitudeParts[0] + "/1," + longitudeParts[1] + "/1," + longitudeSeconds + "/1");
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
                            // saveAttributes rewrites the file with the new tags, and the
                            // following getLatLong rereads them into latlng.
                            exifInterface.saveAttributes();

                            exifInterface.getLatLong(latlng);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With no EXTRA_OUTPUT extra, the bitmap is decoded from the crop file.
                bmp = BitmapFactory.decodeFile(mImageCropFile.getPath());
            }
        }

        try {
            // When returnAlbum is set, the user stays on this screen and the photo becomes a
            // selected grid item.
            if (returnAlbum) {
                // 촬영된 사진을 목록 맨 앞에 추가
                File imgFile = new File(com.igaworks.adbrix.internal.storage.NetworkApi.dir, System.currentTimeMillis() + "." + "jpg");
                imgFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imgFile);
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                com.igaworks.adbrix.internal.upload.GalleryItem item = new com.igaworks.adbrix.internal.upload.GalleryItem();
                item.path = imgFile.getPath();
                item.selected = true;
                item.enabled = true;

                // A new list holding the capture first, followed by the existing items, replaces
                // the adapter's list before the refresh.
                ArrayList<com.igaworks.adbrix.internal.upload.GalleryItem> items = new ArrayList<>();
                items.add(item);
                items.addAll(imageAdapter.items);
                imageAdapter.items = items;
                imageAdapter.notifyDataSetChanged();

                // The bitmap is recycled only after it has been written. updateOkButton then
                // recounts a selection that now includes this item.
                bmp.recycle();

                updateOkButton();
            } else {
                // 단일업로드용 카메라콜백
                com.igaworks.adbrix.internal.upload.UploadPhoto img = new com.igaworks.adbrix.internal.upload.UploadPhoto(bmp);

                // tmpUri is set only when the bitmap came from the EXTRA_OUTPUT file. Its EXIF
                // tags, possibly now including GPS, are copied onto the photo's own file.
                if (tmpUri != null) {
                    com.igaworks.adbrix.internal.upload.UploadPhoto.copyExifTags(tmpUri.getPath(),
                            img.file.getPath());
                }
                bmp.recycle();

                ArrayList<com.igaworks.adbrix.internal.upload.UploadPhoto> images = new ArrayList<com.igaworks.adbrix.internal.upload.UploadPhoto>(1);
                images.add(img);

                Intent intent = null;

                // Routing by target. TourAlbum either returns the photo to the caller or opens the
                // tour album screen. PhotoContest and PhotoContent open their screens with the
                // data map. PhotoImg picks the multi or single content screen by the multi extra.
                if (nextTarget.equals("TourAlbum")) {
                    // reqCode 99인 경우 촬영된 사진을 결과로 반환
                    if (reqCode == UploadTourAlbumActivity.ACTION_TOURALBUM_ADD) {
                        intent = new Intent();
                        intent.putExtra("items", images);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    } else {
                        intent = new Intent(mContext, UploadTourAlbumActivity.class);
                        intent.putExtra("items", images);
                    }

                } else if (nextTarget.equals("PhotoContest")) {
                    intent = new Intent(mContext, UploadPhotoContestActivity.class);
                    intent.putExtra("data", UploadPhotoTakeActivity.data);
                    intent.putExtra("items", images);
                } else if (nextTarget.equals("PhotoContent")) {
                    intent = new Intent(mContext, UploadPhotoContentActivity.class);
                    intent.putExtra("data", UploadPhotoTakeActivity.data);
                    intent.putExtra("items", images);
                } else if (nextTarget.equals("PhotoImg")) {
                    // 멀티업로드 photoimg
                    if ("Y".equals(getIntent().getStringExtra("multi"))) {
                        intent = new Intent(mContext, UploadPhotoContentMultiActivity.class);
                    } else {
                        intent = new Intent(mContext, UploadPhotoContentActivity.class);
                    }
                    intent.putExtra("data", UploadPhotoTakeActivity.data);
                    intent.putExtra("items", images);
                }

                // action 정보를 전달
                intent.putExtra("action", getIntent().getStringExtra("action"));

                // 유저 아이디 정보 추가
                intent.putExtra("userid", userid);
                startActivity(intent);

                // This screen finishes once the next one is started, so Back does not return here.
                finish();
            }
        } catch (IOException e) {
            // A failed file write or photo creation shows a message and closes the screen without
            // setting a result.
            Toast.makeText(mContext, "처리 도중 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    // Init Views
    // ///////////////////////////////////////////////////

    private void initMultiSelectView() {
        // Previously chosen items go in first, keeping only the enabled ones, before the gallery
        // loader starts on the same adapter.
        imageAdapter = new UploadPhotoTakeAdapter(this);
        for (com.igaworks.adbrix.internal.upload.GalleryItem item : prevImageItems) {
            if (item.enabled) {
                imageAdapter.items.add(item);
                Log.d(TAG, "initMultiSelectView: fromCamera : " + item.path);
            }
        }

        // 갤러리 이미지 로딩 시작
        com.igaworks.adbrix.internal.upload.LoadImagesTask loadTask = new com.igaworks.adbrix.internal.upload.LoadImagesTask(imageAdapter);
        // The task is stored in imageLoadtask of the adapter's activity, the field that
        // stopImageLoading, onClickOk and onDestroy check before cancelling.
        UploadPhotoTakeActivity activity = imageAdapter.activity;
        activity.imageLoadtask = loadTask;
        Log.d(TAG, "initialize: imageLoadTask");
        activity.imageLoadtask.execute();

        // The views must be found before updateOkButton runs, because it writes to btnOk and
        // btnOkNum.
        imagegrid = findViewById(R.id.PhoneImageGrid);
        imagegrid.setAdapter(imageAdapter);
        btnOk = findViewById(R.id.btn_ok);
        btnOkNum = findViewById(R.id.btn_ok_num);

        updateOkButton();
    }

    private void stopImageLoading() {
        // Cancels only a running task; cancel(true) may interrupt its worker thread.
        if (imageLoadtask != null && imageLoadtask.getStatus().equals(AsyncTask.Status.RUNNING)) imageLoadtask.cancel(true);
    }

    // ///////////////////////////////////////////////////////////////////////////////////
    // UI Methods
    // ///////////////////////////////////////////////////
    public final void updateOkButton() {
        // Counts the selected items in the adapter's list, and OK is enabled for 1 to COUNT_MAX
        // selections. With COUNT_MAX 10, picking an eleventh shows the limit dialog once, disables
        // OK and shows (11/10). alertPrev stops a repeat dialog until the count drops back to the
        // limit or below.
        int selectedNum = 0;
        for (com.igaworks.adbrix.internal.upload.GalleryItem item : (ArrayList<com.igaworks.adbrix.internal.upload.GalleryItem>) imageAdapter.items)
            if (item.selected) ++selectedNum;
        boolean enabled = selectedNum != 0 && selectedNum <= COUNT_MAX;

        if (selectedNum > COUNT_MAX) {
            if (!alertPrev) {
                final String msg = "사진은 " + COUNT_MAX + "장까지 선택 가능합니다";
                new AlertDialog.Builder(mContext).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, null).create()
                        .show();
                alertPrev = true;
            }
        } else {
            alertPrev = false;
        }
        String msg = String.format("(%d/%d)", selectedNum, COUNT_MAX);

        btnOk.setEnabled(enabled);
        btnOkNum.setText(msg);
    }

    /**
     * Records that the over-limit dialog was already shown while the count stays above COUNT_MAX.
     */
    boolean alertPrev = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any cancelled or failed result closes this screen, including a cancelled camera that was
        // started by action=camera.
        if (resultCode != RESULT_OK) {
            // 반환 받은게 없음
            finish();
            return;
        }

        switch (requestCode) {
            case CROP_FROM_CAMERA:
                handleTakenImage(data);
                break;
            case PICK_FROM_ALBUM:
                // Stores the picked URI, then falls through to the camera case, which builds the
                // photo from mImageCaptureFile.
                mImageCaptureUri = data.getData();
            case PICK_FROM_CAMERA:
                try {
                    com.igaworks.adbrix.internal.upload.UploadPhoto img = new com.igaworks.adbrix.internal.upload.UploadPhoto(
                            mImageCaptureFile.getPath(), false);
                    ArrayList<com.igaworks.adbrix.internal.upload.UploadPhoto> images = new ArrayList<com.igaworks.adbrix.internal.upload.UploadPhoto>();
                    images.add(img);
                    // As for a taken image: a tour album asking with reqCode 99 gets the photo as
                    // its result, any other target its own screen.
                    if ("TourAlbum".equals(nextTarget) && reqCode == UploadTourAlbumActivity.ACTION_TOURALBUM_ADD) {
                        setResult(RESULT_OK, new Intent().putExtra("items", images));
                        finish();
                        return;
                    }
                    // Chooses the next screen. TourAlbum, PhotoContest, and PhotoImg with multi=Y
                    // each get their own screen; PhotoContent, single-select PhotoImg and any
                    // other target go to the content screen.
                    Intent intent = new Intent(mContext, "TourAlbum".equals(nextTarget) ? UploadTourAlbumActivity.class
                            : "PhotoContest".equals(nextTarget) ? UploadPhotoContestActivity.class
                            : "PhotoImg".equals(nextTarget) && "Y".equals(getIntent().getStringExtra("multi")) ? UploadPhotoContentMultiActivity.class
                            : UploadPhotoContentActivity.class);
                    // These are the same extras the routing in handleTakenImage sends: the data
                    // map, items, action and user id.
                    intent.putExtra("data", UploadPhotoTakeActivity.data);
                    intent.putExtra("items", images);
                    intent.putExtra("action", getIntent().getStringExtra("action"));
                    intent.putExtra("userid", userid);
                    startActivity(intent);
                    finish();
                    return;
                } catch (IOException e) {
                    Toast.makeText(mContext, "처리 도중 오류가 발생했습니다.", Toast.LENGTH_LONG).show();
                    finish();
                }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves as cancel, so the caller sees RESULT_CANCELED.
        onClickCancel(null);
    }

    public void onClickCancel(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @SuppressLint("NewApi")
    public void onClickOk(View v) {
        // Gallery loading is stopped first. PrepareUploadTask then runs on the shared thread pool
        // rather than the serial default executor.
        if (imageLoadtask != null && imageLoadtask.getStatus() == AsyncTask.Status.RUNNING) {
            imageLoadtask.cancel(true);
        }

        new com.igaworks.adbrix.internal.upload.PrepareUploadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xff2c2c2c);

        mContext = this;
        returnAlbum = false;

        // 데이타 초기화
        UploadPhotoContentActivity.lastResult = 0;
        // Resets the static lastResult fields of the content and contest screens before a new
        // selection starts.
        UploadPhotoContestActivity.lastResult = 0;

        Intent intent = getIntent();
        // This must run before the cache directory NetworkApi.dir is used for capture or saved files.
        com.igaworks.adbrix.internal.storage.NetworkApi.initDir(mContext);

        // init data
        nextTarget = intent.getStringExtra("target"); // 전달받을 액티비티
        userid = intent.getStringExtra("userid");
        data = (HashMap<String, String>) intent.getSerializableExtra("data");
        reqCode = intent.getIntExtra("reqCode", 0);
        itemCount = intent.getIntExtra("itemCount", 0);

        // 최대 선택 개수
        COUNT_MAX = 10;
        // COUNT_MAX is static, so it is reset to 10 on every create. A max entry in the data map
        // overrides it, and a non-numeric value leaves 10.
        if (data != null && data.containsKey("max")) {
            try {
                COUNT_MAX = Integer.parseInt(data.get("max"));
            } catch (RuntimeException e) {
            }
        }

        // The items extra is the list of photos chosen earlier. A null list becomes an empty one,
        // so the loop below runs zero times.
        prevSelectedImages = (List<com.igaworks.adbrix.internal.upload.UploadPhoto>) intent.getSerializableExtra("items");

        if (prevSelectedImages == null) {
            prevSelectedImages = Collections.emptyList();
        }

        prevImageItems = new ArrayList<com.igaworks.adbrix.internal.upload.GalleryItem>();
        for (com.igaworks.adbrix.internal.upload.UploadPhoto img : prevSelectedImages) {
            Log.d(TAG, img.displayName);
            // Only images that carry their original grid item are restored. initMultiSelectView
            // then keeps only the enabled items.
            com.igaworks.adbrix.internal.upload.GalleryItem origin = img.source;
            if (origin != null) {
                prevImageItems.add(origin);
            }
        }

        this.setContentView(R.layout.upload_select_photo);
        final String multi = intent.getStringExtra("multi");
        // TourAlbum always gets multi-select; other targets get it only with multi=Y. The count
        // label is shown only in multi-select mode.
        if (nextTarget.equals("TourAlbum") || "Y".equals(multi)) isMultiUpload = true;
        else isMultiUpload = false;

        findViewById(R.id.customGalleryFooter).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_ok_num).setVisibility(isMultiUpload ? View.VISIBLE : View.GONE);

        picture = findViewById(R.id.imagePhoto);

        final String action = intent.getStringExtra("action");
        if ("camera".equals(action)) {
            // With action=camera the grid is never set up, so updateOkButton must not run on this
            // path. A screen recreated while the camera is in front waits for that capture.
            if (savedInstanceState == null) doTakePhotoAction();
            else mImageCaptureFile = new File(savedInstanceState.getString("captureFile"));
        } else initMultiSelectView();

    }

    // activity Lifecycle
    // ////////////////////////////////////////////////////
    @Override
    public void onDestroy() {
        // Cancels a running loader and closes the gallery cursor, if it is still open, before the
        // activity is torn down.
        if (imageLoadtask != null && imageLoadtask.getStatus().equals(AsyncTask.Status.RUNNING)) imageLoadtask.cancel(true);
        if (imageCursor != null && imageCursor.isClosed() == false) imageCursor.close();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the capture path, so that a recreated screen restores mImageCaptureFile in
        // onCreate instead of starting a new capture.
        if (mImageCaptureFile != null) outState.putString("captureFile", mImageCaptureFile.getPath());
    }

}
