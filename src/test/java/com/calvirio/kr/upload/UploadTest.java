/*
 * Drives the app's photo upload paths end to end under Robolectric, against a local backend
 * started for each test. Each test builds the screens and feeds them the results Android would
 * give (picked images, camera shots, cancels, bridge messages), then checks what the backend
 * received and what came back to the caller. Gallery images come from the static gallery list,
 * which a fake media provider serves back to the gallery grid. Asynchronous loading and uploading
 * are waited on with await, which keeps idling the main looper until a condition holds. Static
 * fields of the screens and helpers are reset in setUp, tearDown or inside a test, because they
 * outlive each test instance.
 */
package com.calvirio.kr.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calvirio.kr.App;
import com.calvirio.kr.JSInterface;
import com.calvirio.kr.WebActivity;
import com.calvirio.kr.backend.BackendServer;
import com.calvirio.kr.backend.UploadEndpoints;
import com.calvirio.kr.net.APINetwork;
import com.gun0912.tedpermission.provider.TedPermissionProvider;
import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.push.DeviceUtil;
import com.igaworks.adbrix.internal.storage.NetworkApi;
import com.igaworks.adbrix.internal.upload.GalleryItem;
import com.igaworks.adbrix.internal.upload.ItemViewHolder;
import com.igaworks.adbrix.internal.upload.UploadPhoto;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Native graphics mode makes bitmaps decode and scale for real, which the pixel-size and
 * orientation checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * A fresh backend per test; its URL feeds the system property and base URL set in setUp, and
     * its recorded uploads are what the assertions read.
     */
    private BackendServer server;
    /**
     * Static because Robolectric creates the Gallery provider itself from its class, so a test can
     * reach the provider's data only through this shared list. setUp clears it, since it survives
     * from one test to the next.
     */
    private static final List<File> gallery = new ArrayList<>();

    /** The device's image store, holding the images a test makes. */
    public static final class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort and returns every file as an _id and _data
         * row. Rows go newest first: with a.jpg then b.jpg added, b.jpg comes back as id 2 ahead
         * of a.jpg as id 1. That is why the uploads in the first test arrive as b.jpg, a.jpg.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
            for (int i = gallery.size() - 1; i >= 0; i--) cursor.addRow(new Object[] {i + 1, gallery.get(i).getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the backend before its URL is published, because the property needs the live
        // server's address.
        server = new BackendServer().start();
        System.setProperty("server.images", server.url(""));
        PlatformInfo.baseUrl = App.getServerBase();
        gallery.clear();
        // Registers the fake gallery under the media store authority, so queries the grid makes on
        // MediaStore go to the Gallery class.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // TedPermission looks up its provider under the app's own authority; without this its
        // permission screen could not start.
        Robolectric.setupContentProvider(TedPermissionProvider.class, "com.calvirio.kr.tedpermissionprovider");
        // FileProvider keeps each authority's roots in a static map, which would hold an earlier
        // test's app folders
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it must be made accessible before the static map can be read
        // and cleared.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("server.images");
        // A static value that the bridge sign-in can leave set; resetting it keeps one test's
        // signed-in state out of the next.
        DeviceUtil.snsId = null;
    }

    /** A JPEG of w x h made on disk, with the EXIF orientation given (0: none). */
    private File jpeg(String name, int w, int h, int orientation) throws Exception {
        // Files go in the app's files directory, so the same name in two tests overwrites the
        // earlier file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // Only the left half is filled, so the image is not one flat colour.
        image.getGraphics().fillRect(0, 0, w / 2, h);
        ImageIO.write(image, "jpg", file);
        // Orientation 0 skips the EXIF step and leaves the JPEG with no orientation tag at all,
        // not even a "normal" one.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Polls the condition every 20 ms for up to 20 seconds, and fails the test with "timed out"
     * once the deadline passes. Each pass idles the main looper, so work that background tasks
     * post to the main thread gets to run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so callbacks posted by the same step that made
        // it true have also run before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The extras displayPhotoDialog gives a picker. */
    private static Intent pick(Class<? extends Activity> picker, String target, String max, String multi) {
        // The "data" map carries the target and the returnPhotoImg callback, plus max only when
        // given. A null max leaves the key out, so the pickers fall back to their own limit.
        HashMap<String, String> data = new HashMap<>();
        data.put("target", target);
        data.put("callback", "returnPhotoImg");
        if (max != null) data.put("max", max);
        // The target is put both as its own extra and inside data, and userid is fixed to "u1".
        // The uploads and results in the tests check that value.
        return new Intent(RuntimeEnvironment.getApplication(), picker).putExtra("target", target)
                .putExtra("data", data).putExtra("userid", "u1").putExtra("multi", multi).putExtra("action", "album");
    }

    private static Intent finished(Activity activity) throws InterruptedException {
        // Waits for finish() instead of checking at once, because several pickers finish only
        // after background work completes.
        await(activity::isFinishing);
        // Null when the activity finished without setting result data, as after a cancel.
        return shadowOf(activity).getResultIntent();
    }

    /** Runs the upload the way the web screen does with a picker's result; returns the message. */
    private static Message upload(Activity activity, Intent result) throws InterruptedException {
        // A one-element array lets the lambda store the message it receives, since it cannot
        // assign a local variable.
        Message[] answer = new Message[1];
        // execute returns true when the upload starts; the unknown-target test shows it returns
        // false when no upload is made. The callback returns true, which is taken here to mean the
        // message was handled.
        assertTrue(new UploadAction(activity, result).execute(msg -> {
            answer[0] = msg;
            return true;
        }));
        await(() -> answer[0] != null);
        return answer[0];
    }

    private static void checkAndTap(UploadPhotoTakeActivity activity, int position) {
        // A null convertView makes the adapter inflate a new cell. Its tag holds the
        // ItemViewHolder, and clicking that checkbox runs the same selection logic as a user's
        // tap. Calling this twice on one position toggles the selection back.
        View cell = activity.imageAdapter.getView(position, null, activity.imagegrid);
        ((ItemViewHolder) cell.getTag()).checkBox.performClick();
    }

    /**
     * As a member signed in through the page's bridge: the page's photoupload command, the
     * permissions granted, every gallery photo checked in the album grid and OK; the web screen gets
     * the grid's result.
     */
    private WebActivity pickOnThePage(String command) throws Exception {
        // Grants the permissions up front, so TedPermission's check passes and the flow goes on
        // without a real prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        // The page link points at the local backend, so later bridge calls and page callbacks are
        // tied to this server.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("link", server.url("/main.do"))).setup().get();
        ((JSInterface) shadowOf(web.mWebView).getJavascriptInterface("vkinterface"))
                .postMessage("callnativefunction:" + URLEncoder.encode("{\"funcname\":\"signInComplete\",\"userId\":\"u1\"}", StandardCharsets.UTF_8));
        // Sends a signInComplete bridge message, URL-encoded after the callnativefunction: prefix,
        // so the web screen treats member u1 as signed in. The uploads then carry userid u1.
        shadowOf(web.mWebView).getWebViewClient().shouldOverrideUrlLoading(web.mWebView, command);
        ShadowLooper.idleMainLooper();
        // TedPermission asks through its own screen, which answers at once: the permissions are granted
        Robolectric.buildActivity(com.gun0912.tedpermission.TedPermissionActivity.class, shadowOf(web).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        // The first item of the chooser dialog opens the gallery grid, which is started for a
        // result that is captured next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        UploadPhotoTakeActivity picker = Robolectric.buildActivity(UploadPhotoTakeActivity.class, started.intent).setup().get();
        // Waits until the grid has loaded one item for each gallery file, because the load runs
        // off the main thread.
        await(() -> picker.imageAdapter.items.size() == gallery.size());
        for (int i = 0; i < gallery.size(); i++) checkAndTap(picker, i);
        picker.onClickOk(null);
        Intent result = finished(picker);
        // Hands the grid's result code and data back to the web screen under the original request,
        // which sets off the upload or the next screen.
        shadowOf(web).receiveResult(started.intent, shadowOf(picker).getResultCode(), result);
        return web;
    }

    @Test
    public void pagePhotosGoFromTheGalleryGridToTheServerResizedAndTurnedAndBackToThePage() throws Exception {
        // A 1500 x 1000 shot tagged as rotated 90 degrees, so the upload has to both turn and
        // shrink it.
        gallery.add(jpeg("a.jpg", 1500, 1000, ExifInterface.ORIENTATION_ROTATE_90));
        gallery.add(jpeg("b.jpg", 400, 300, 0));
        WebActivity web = pickOnThePage("photoupload:?callback=setPhoto&target=PhotoImg&multi=Y");
        // The page callback named in the command, setPhoto, is evaluated only once the upload has
        // answered, so this wait also covers the upload.
        await(() -> String.valueOf(shadowOf(web.mWebView).getLastEvaluatedJavascript()).startsWith("javascript:setPhoto("));

        UploadEndpoints.Upload received = UploadEndpoints.uploads.get(0);
        // The upload method is "upload" followed by the target, so target PhotoImg gives
        // uploadPhotoImg.
        assertEquals("uploadPhotoImg", received.method);
        assertEquals("u1", received.fields.get("userid"));
        assertEquals("PhotoImg", received.fields.get("target"));
        // The order follows the grid, which lists the newest gallery file first, so b.jpg is sent
        // before a.jpg.
        assertEquals(Arrays.asList("b.jpg", "a.jpg"), Arrays.asList(received.files.get(0).fileName, received.files.get(1).fileName));
        BufferedImage turned = ImageIO.read(new ByteArrayInputStream(received.files.get(1).bytes));
        // Turning 1500 x 1000 gives 1000 x 1500. Scaling its longer side to 1024 gives a width of
        // 1000 * 1024 / 1500 = 682.67, which the check expects as 682.
        assertEquals(682, turned.getWidth());
        assertEquals(1024, turned.getHeight());
        // The URL of the stored file reaches the page's callback, built from the server base plus
        // the path the backend returned.
        assertTrue(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains(server.url(received.files.get(1).path)));
    }

    @Test
    public void systemPickerCopiesThePickedImagesUpToTheMax() throws Exception {
        // Both are small, so no resizing applies, and a's bytes can be compared unchanged with
        // what was uploaded.
        File a = jpeg("a.jpg", 300, 200, 0), b = jpeg("b.jpg", 200, 300, 0);
        Activity picker = Robolectric.buildActivity(UploadPhotoTakeAlbumActivity.class,
                pick(UploadPhotoTakeAlbumActivity.class, "PhotoContent", "1", "Y")).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_PICK_IMAGES, asked.intent.getAction());
        // A max of "1" in the data map becomes the system photo picker's own limit of 1.
        assertEquals(1, asked.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        Intent picked = new Intent();
        // The result offers two URIs although the max is 1. The picker keeps only the first, so
        // a.jpg alone goes through.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        Intent result = finished(picker);
        // The result lists its items under "items" as a serialized List.
        assertEquals(1, ((List<?>) result.getSerializableExtra("items")).size());

        upload(picker, result);

        UploadEndpoints.Upload received = UploadEndpoints.uploads.get(0);
        assertEquals("uploadPhotoContent", received.method);
        assertEquals(1, received.files.size());
        // A byte-for-byte match shows that a 300 x 200 image with no orientation tag is uploaded
        // as it is, without being re-encoded.
        assertTrue(Arrays.equals(Files.readAllBytes(a.toPath()), received.files.get(0).bytes));
    }

    @Test
    public void cameraCaptureThroughTheFileProviderIsUploaded() throws Exception {
        Activity camera = Robolectric.buildActivity(UploadPhotoTakeCameraActivity.class,
                pick(UploadPhotoTakeCameraActivity.class, "PhotoContest", null, null)).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The camera is asked to write to a content URI of the app's file provider, not to a file
        // path.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.calvirio.kr.fileprovider", output.getScheme() + "://" + output.getAuthority());
        // the device: the camera writes its picture where the uri points
        Files.copy(jpeg("shot.jpg", 640, 480, 0).toPath(), new File(NetworkApi.dir, output.getLastPathSegment()).toPath());
        // The camera result carries no data intent, so the picker must rely on the output location
        // it chose when it asked.
        shadowOf(camera).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent result = finished(camera);
        // The userid from the starting intent is copied into the result for the upload step.
        assertEquals("u1", result.getStringExtra("userid"));

        upload(camera, result);

        UploadEndpoints.Upload received = UploadEndpoints.uploads.get(0);
        assertEquals("uploadPhotoContest", received.method);
        // The uploaded file keeps the name the provider URI gave it.
        assertEquals(output.getLastPathSegment(), received.files.get(0).fileName);
    }

    @Test
    public void cancelInEachPickerReturnsCanceled() throws Exception {
        UploadPhotoTakeActivity grid = Robolectric.buildActivity(UploadPhotoTakeActivity.class,
                pick(UploadPhotoTakeActivity.class, "PhotoImg", null, null)).setup().get();
        // In the grid, back finishes with RESULT_CANCELED and no data.
        grid.onBackPressed();
        assertNull(finished(grid));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
        for (Class<? extends Activity> picker : Arrays.asList(UploadPhotoTakeAlbumActivity.class, UploadPhotoTakeCameraActivity.class)) {
            Activity activity = Robolectric.buildActivity(picker, pick(picker, "PhotoImg", null, null)).setup().get();
            // The album and camera pickers each start a system request as soon as they are
            // created, so cancelling that request has to give the same canceled result.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
            assertNull(finished(activity));
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
    }

    @Test
    public void unknownTargetUploadsNothing() throws Exception {
        // A target no upload path knows, with one real photo attached, so only the target decides
        // that nothing is sent.
        Intent result = pick(UploadPhotoTakeActivity.class, "Elsewhere", null, null)
                .putExtra("items", new ArrayList<>(Arrays.asList(new UploadPhoto(jpeg("a.jpg", 10, 10, 0).getPath(), false))));
        // A bare Activity is enough here, because the action is expected to stop before any
        // screen-specific work.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(new UploadAction(activity, result).execute(msg -> true));
        ShadowLooper.idleMainLooper();
        // Checks the server's record of the upload endpoint, not only the return value, so a
        // request sent despite the false result would still fail the test.
        assertTrue(server.on("/MobileUpload.do").isEmpty());
    }

    @Test
    public void galleryGridRefusesMoreThanMax() throws Exception {
        gallery.add(jpeg("a.jpg", 10, 10, 0));
        gallery.add(jpeg("b.jpg", 10, 10, 0));
        UploadPhotoTakeActivity picker = Robolectric.buildActivity(UploadPhotoTakeActivity.class,
                pick(UploadPhotoTakeActivity.class, "PhotoImg", "1", "Y")).setup().get();
        // Both gallery files must be loaded before the taps, or getView would have no item at
        // position 1.
        await(() -> picker.imageAdapter.items.size() == 2);
        checkAndTap(picker, 0);
        checkAndTap(picker, 1);
        // The second tap goes over the max of 1, so a dialog shows the limit message and the
        // second photo is not selected.
        assertEquals("사진은 1장까지 선택 가능합니다", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The OK button's counter reads selected/max, and stays at (1/1) after the refused tap.
        assertEquals("(1/1)", ((android.widget.TextView) picker.findViewById(com.calvirio.kr.R.id.btn_ok_num)).getText().toString());
    }

    private ArrayList<UploadPhoto> photos(String... names) throws Exception {
        ArrayList<UploadPhoto> items = new ArrayList<>();
        for (String name : names) {
            // 40 x 30 files, small enough to need no resizing. Each item's display name is its
            // path.
            UploadPhoto photo = new UploadPhoto(jpeg(name, 40, 30, 0).getPath(), false);
            photo.displayName = photo.path;
            items.add(photo);
        }
        return items;
    }

    @Test
    public void multiPhotoScreenPagesThroughThePhotosAndRegistersThem() throws Exception {
        // This test starts past the pickers, so NetworkApi's folder is set up here directly.
        NetworkApi.initDir(RuntimeEnvironment.getApplication());
        UploadPhotoContentMultiActivity multi = Robolectric.buildActivity(UploadPhotoContentMultiActivity.class,
                pick(UploadPhotoContentMultiActivity.class, "PhotoImg", null, "Y").putExtra("items", photos("a.jpg", "b.jpg"))).setup().get();
        GridView grid = multi.findViewById(com.calvirio.kr.R.id.gridView1);
        // Clicking position 1 opens the paged viewer on the second photo.
        grid.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult viewer = shadowOf(multi).getNextStartedActivityForResult();
        PagedImageViewerActivity paged = Robolectric.buildActivity(PagedImageViewerActivity.class, viewer.intent).setup().get();
        // The page label is the 1-based position over the count, so the second of two photos reads
        // "2/2".
        assertEquals("2/2", ((TextView) paged.findViewById(com.calvirio.kr.R.id.txtNavPage)).getText().toString());

        // Register in the viewer finishes it with a result; passing that result back to the multi
        // screen is what sends the upload.
        paged.onClickRegister(null);
        Intent answer = finished(paged);
        shadowOf(multi).receiveResult(viewer.intent, Activity.RESULT_OK, answer);

        UploadEndpoints.Upload received = UploadEndpoints.uploads.get(0);
        assertEquals("u1", received.fields.get("userid"));
        assertEquals(2, received.files.size());
        // lastPath is a static the screen sets to the URL of the first uploaded file.
        assertEquals(server.url(received.files.get(0).path), UploadPhotoContentMultiActivity.lastPath);
        assertTrue(multi.isFinishing());
    }

    @Test
    public void tourAlbumIsMadeFromThePageThenModifiedWithAPhotoRemoved() throws Exception {
        NetworkApi.initDir(RuntimeEnvironment.getApplication());
        gallery.add(jpeg("a.jpg", 40, 30, 0));
        gallery.add(jpeg("b.jpg", 40, 30, 0));
        // A TourAlbum command names no callback and no multi flag.
        WebActivity web = pickOnThePage("photoupload:?target=TourAlbum");
        // no upload for this target: the album screen opens with the picked photos
        Intent screen = shadowOf(web).getNextStartedActivity();
        assertEquals(UploadTourAlbumActivity.class.getName(), screen.getComponent().getClassName());
        UploadTourAlbumActivity album = Robolectric.buildActivity(UploadTourAlbumActivity.class, screen).setup().get();
        assertEquals(2, album.items.size());
        // With the title still empty, register shows a dialog whose message is the title field's
        // hint, and nothing is sent.
        album.onClickRegister(null);
        assertEquals(album.editTitle.getHint(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        album.editTitle.setText("Jeju");
        album.onClickRegister(null);
        // lastResult is static and set when the album registration has answered.
        await(() -> UploadTourAlbumActivity.lastResult == Activity.RESULT_OK);
        assertEquals("Jeju", UploadEndpoints.uploads.get(0).fields.get("title"));
        assertEquals("u1", UploadEndpoints.uploads.get(0).fields.get("userid"));

        // A stale static userid from another screen. The edit screen must load the album for the
        // intent's u1 and ignore this value.
        UploadTourAlbumActivity.userid = "earlier"; // left by an earlier screen: the album is loaded for u1
        // Runs AsyncTasks inline while the screen is set up, so the detail task starts before any
        // later step could change userid. The executor is restored right after, so later tasks run
        // in the background again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the detail task reads userid as it starts
        UploadTourAlbumActivity edit = Robolectric.buildActivity(UploadTourAlbumActivity.class,
                new Intent().putExtra("reqCode", 13).putExtra("cid", 1).putExtra("userid", "u1")).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The screen nulls its task field once the detail load is done.
        await(() -> edit.tourAlbumGetTask == null);
        assertEquals("Jeju", edit.editTitle.getText().toString());
        assertEquals(2, edit.items.size());
        ((GridView) edit.findViewById(com.calvirio.kr.R.id.gridView1)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shown = shadowOf(edit).getNextStartedActivityForResult();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, shown.intent).setup().get();
        // Remove in the viewer returns a result that drops the shown photo from the edit screen's
        // items.
        viewer.onClickRemove(null);
        shadowOf(edit).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        // Reset so the next await waits for this modification, not the earlier registration that
        // already left RESULT_OK.
        UploadTourAlbumActivity.lastResult = 0;
        edit.onClickRegister(null);
        await(() -> UploadTourAlbumActivity.lastResult == Activity.RESULT_OK);

        UploadEndpoints.Upload modified = UploadEndpoints.uploads.get(1);
        // The photo at grid position 0 is the first file of the first upload.
        String removed = UploadEndpoints.uploads.get(0).files.get(0).path;
        assertEquals("modify", modified.fields.get("action"));
        assertEquals("1", modified.fields.get("cid"));
        // Only the file name is sent for each removal, the part after the last '/' of its stored
        // path.
        assertEquals(removed.substring(removed.lastIndexOf('/') + 1), modified.fields.get("removeFiles"));
        // The modification sends no new files, only the removal.
        assertEquals("0", modified.fields.get("uploadFileCount"));
        assertEquals(1, edit.items.size());
    }

    @Test
    public void galleryGridCameraActionRegistersThroughTheContentScreen() throws Exception {
        // The camera action makes the grid start a capture right away instead of showing the
        // gallery.
        Intent start = pick(UploadPhotoTakeActivity.class, "PhotoImg", null, null).putExtra("action", "camera");
        UploadPhotoTakeActivity picker = Robolectric.buildActivity(UploadPhotoTakeActivity.class, start).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(picker).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Here the output URI is a file URI, so its path is used directly. The copy replaces the
        // file, which may already exist there.
        Files.copy(jpeg("shot.jpg", 64, 48, 0).toPath(), new File(output.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(picker).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // After a capture for PhotoImg, the grid opens the content screen with the shot instead of
        // returning a result.
        Intent screen = shadowOf(picker).getNextStartedActivity();
        UploadPhotoContentActivity content = Robolectric.buildActivity(UploadPhotoContentActivity.class, screen).setup().get();

        content.onClickRegister(null);
        // Registering uploads in the background, and the screen finishes once the server answers.
        await(content::isFinishing);

        assertEquals(Activity.RESULT_OK, UploadPhotoContentActivity.lastResult);
        assertEquals(server.url(UploadEndpoints.uploads.get(0).files.get(0).path), UploadPhotoContentActivity.lastPath);
        // Back from the content screen starts the gallery grid again, not just a plain finish.
        content.onBackPressed(); // back reopens the gallery grid
        assertEquals(UploadPhotoTakeActivity.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void contentScreenFinishesOnAReplyWithNoResultAndAnEmptyMultiScreenTakesPickedPhotos() throws Exception {
        UploadPhotoContentActivity content = Robolectric.buildActivity(UploadPhotoContentActivity.class,
                pick(UploadPhotoContentActivity.class, "PhotoImg", null, null).putExtra("items", photos("a.jpg"))).setup().get();
        Message reply = new Message();
        reply.arg1 = Activity.RESULT_OK;
        // A successful reply whose result array is empty still finishes the screen.
        reply.obj = "{\"body\":{\"result\":[]}}";
        content.handleMessage(reply);
        assertTrue(content.isFinishing());

        UploadPhotoContentMultiActivity multi = Robolectric.buildActivity(UploadPhotoContentMultiActivity.class,
                pick(UploadPhotoContentMultiActivity.class, "PhotoImg", null, "Y")).setup().get();
        // With no items, back on the multi screen starts a picker for a result instead of
        // finishing.
        multi.onBackPressed();
        ShadowActivity.IntentForResult picker = shadowOf(multi).getNextStartedActivityForResult();
        // Photos returned by that picker fill the empty screen, and it stays open.
        shadowOf(multi).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("items", photos("b.jpg", "c.jpg")));
        assertEquals(2, multi.items.size());
        assertFalse(multi.isFinishing());
    }

    @Test
    public void galleryGridSinglePickTakesBackATappedPhoto() throws Exception {
        gallery.add(jpeg("a.jpg", 10, 10, 0));
        UploadPhotoTakeActivity picker = Robolectric.buildActivity(UploadPhotoTakeActivity.class,
                pick(UploadPhotoTakeActivity.class, "PhotoImg", null, null)).setup().get();
        await(() -> picker.imageAdapter.items.size() == 1);
        checkAndTap(picker, 0);
        // In single-pick mode, a second tap on the checked photo takes it back, leaving nothing
        // selected.
        checkAndTap(picker, 0);
        assertFalse(((GalleryItem) picker.imageAdapter.items.get(0)).selected);
    }

    /** The camera of a picker recreated after it asked: the shot is written where it asked. */
    private static <T extends Activity> T shootAfterRecreation(ActivityController<T> controller, File shot) throws Exception {
        // Takes the capture request before recreating, because the new instance must not ask
        // again.
        ShadowActivity.IntentForResult capture = shadowOf(controller.get()).getNextStartedActivityForResult();
        T again = controller.recreate().get();
        // A recreated picker must remember its pending capture instead of starting a second one.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Both URI forms the pickers use: a file URI names its path, while a provider URI maps to
        // NetworkApi.dir under its last segment.
        File target = "file".equals(output.getScheme()) ? new File(output.getPath()) : new File(NetworkApi.dir, output.getLastPathSegment());
        Files.copy(shot.toPath(), target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // The result goes to the new instance, which has only its saved state to find the shot.
        shadowOf(again).receiveResult(capture.intent, Activity.RESULT_OK, null);
        return again;
    }

    @Test
    public void galleryGridCameraShotOutlivesRecreationAndGoesWhereTheTargetSays() throws Exception {
        // TourAlbum with reqCode 99: the grid returns the shot as its result instead of opening
        // another screen.
        Intent album = pick(UploadPhotoTakeActivity.class, "TourAlbum", null, null).putExtra("action", "camera").putExtra("reqCode", 99);
        Activity picker = shootAfterRecreation(Robolectric.buildActivity(UploadPhotoTakeActivity.class, album).setup(), jpeg("shot.jpg", 64, 48, 0));
        assertEquals(1, ((List<?>) finished(picker).getSerializableExtra("items")).size());

        Intent contest = pick(UploadPhotoTakeActivity.class, "PhotoContest", null, null).putExtra("action", "camera");
        picker = shootAfterRecreation(Robolectric.buildActivity(UploadPhotoTakeActivity.class, contest).setup(), jpeg("shot.jpg", 64, 48, 0));
        Intent screen = shadowOf(picker).getNextStartedActivity();
        // For PhotoContest, the shot opens the contest screen and passes userid u1 along.
        assertEquals(UploadPhotoContestActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("u1", screen.getStringExtra("userid"));
    }

    @Test
    public void cameraShotOutlivesRecreationAndATurnedPhotoKeepsItsTagsButItsTurn() throws Exception {
        Activity camera = shootAfterRecreation(Robolectric.buildActivity(UploadPhotoTakeCameraActivity.class,
                pick(UploadPhotoTakeCameraActivity.class, "PhotoContest", null, null)).setup(), jpeg("shot.jpg", 1500, 1000, ExifInterface.ORIENTATION_ROTATE_90));
        UploadPhoto photo = (UploadPhoto) ((List<?>) finished(camera).getSerializableExtra("items")).get(0);
        // The returned file is tagged ORIENTATION_NORMAL, meaning its pixels were turned and the
        // rotation tag reset.
        assertEquals(ExifInterface.ORIENTATION_NORMAL, new ExifInterface(photo.file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));

        // Run before an UploadPhotoItem is built.
        new APINetwork().CheckSDCard(RuntimeEnvironment.getApplication());
        File turned = jpeg("turned.jpg", 1500, 1000, ExifInterface.ORIENTATION_ROTATE_90);
        ExifInterface tags = new ExifInterface(turned.getPath());
        // A second tag next to the rotation, to check which tags the prepared upload file keeps.
        tags.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        tags.saveAttributes();
        UploadPhotoItem item = new UploadPhotoItem(turned.getPath(), false);
        // The upload file is a new JPEG that keeps the other tags, such as Make, while its
        // orientation is reset to normal.
        ExifInterface uploaded = new ExifInterface(item.getUploadFile().getPath());
        assertEquals("Maker", uploaded.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals(ExifInterface.ORIENTATION_NORMAL, uploaded.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void photoItemsCompareByPathWithoutASourcePathAndAnUnknownUriHasNoPath() throws Exception {
        File a = jpeg("a.jpg", 40, 30, 0), b = jpeg("b.jpg", 40, 30, 0);
        List<UploadPhotoItem> items = new ArrayList<>(Arrays.asList(new UploadPhotoItem(a.getPath(), false), new UploadPhotoItem(b.getPath(), false)));
        UploadPhotoItem again = new UploadPhotoItem(b.getPath(), false);
        // Items made from the same path have equal hash codes and compare equal, with no source
        // path set.
        assertEquals(items.get(1).hashCode(), again.hashCode());
        // So a new item can remove its equal from a list.
        assertTrue(items.remove(again));
        assertEquals(a.getPath(), items.get(0).getImagePath().getPath());
        // A media content URI that the fake provider does not resolve gives a null path instead of
        // an error.
        assertNull(UploadPhotoItem.getRealPathFromUri(Uri.parse("content://media/external/images/media/1")));
    }

    @Test
    public void systemPickerOutlivesRecreationAndSkipsAPhotoItCannotOpen() throws Exception {
        File a = jpeg("a.jpg", 300, 200, 0);
        ActivityController<UploadPhotoTakeAlbumActivity> controller = Robolectric.buildActivity(UploadPhotoTakeAlbumActivity.class,
                pick(UploadPhotoTakeAlbumActivity.class, "PhotoContent", null, "Y")).setup();
        ShadowActivity.IntentForResult asked = shadowOf(controller.get()).getNextStartedActivityForResult();
        Activity picker = controller.recreate().get();
        // As with the camera, the recreated picker does not launch the system picker again.
        assertNull(shadowOf(picker).getNextStartedActivityForResult());
        // The first URI points at a file that does not exist. It is skipped and the readable a.jpg
        // is kept, so one item comes back.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(a.getParent(), "gone.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(a)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        assertEquals(1, ((List<?>) finished(picker).getSerializableExtra("items")).size());
    }

    /** OK in the gallery grid: a large turned photo comes back turned once, and an unreadable file is left out. */
    @Test
    public void galleryGridTurnsALargePhotoOnceAndLeavesOutAnUnreadableOne() throws Exception {
        // This test starts the grid directly, so NetworkApi's folder is set up here.
        NetworkApi.initDir(RuntimeEnvironment.getApplication());
        gallery.add(jpeg("a.jpg", 1500, 1000, ExifInterface.ORIENTATION_ROTATE_90));
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg");
        // Text bytes under a .jpg name: it still shows in the grid but cannot be decoded as an
        // image.
        Files.write(broken.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        gallery.add(broken);
        UploadPhotoTakeActivity picker = Robolectric.buildActivity(UploadPhotoTakeActivity.class,
                pick(UploadPhotoTakeActivity.class, "PhotoImg", null, "Y")).setup().get();
        await(() -> picker.imageAdapter.items.size() == 2);
        checkAndTap(picker, 0);
        checkAndTap(picker, 1);
        picker.onClickOk(null);
        List<UploadPhoto> items = (List<UploadPhoto>) finished(picker).getSerializableExtra("items");
        // Only the turned photo remains after the broken file is left out.
        assertEquals(1, items.size());
        // A NORMAL tag on the returned file shows it was turned once and not left tagged for
        // another turn.
        assertEquals(ExifInterface.ORIENTATION_NORMAL,
                new ExifInterface(items.get(0).file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    /** The gallery grid's items are added on the main thread, which draws the grid from them. */
    @Test
    public void galleryLoadAddsItsItemsOnTheMainThread() throws Exception {
        gallery.add(jpeg("a.jpg", 10, 10, 0));
        List<Runnable> background = new ArrayList<>();
        // Holds each background task instead of running it, so the load can be run later on a
        // thread the test controls.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        UploadPhotoTakeActivity picker = Robolectric.buildActivity(UploadPhotoTakeActivity.class,
                pick(UploadPhotoTakeActivity.class, "PhotoImg", null, null)).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(null);
        List<Thread> adders = new ArrayList<>();
        // Replaces the adapter's list with one that records the thread of each add, before the
        // held load runs.
        picker.imageAdapter.items = new ArrayList<Object>() {
            @Override public boolean add(Object item) { adders.add(Thread.currentThread()); return super.add(item); }
        };
        // Runs the load on its own thread, as a real background executor would.
        Thread loader = new Thread(background.get(0));
        loader.start();
        loader.join();
        // Items posted to the main thread are added only when the looper is idled.
        ShadowLooper.idleMainLooper();
        // Under Robolectric the test thread is the main thread, so exactly one add, made on it,
        // shows the item was added on the main thread.
        assertEquals(Arrays.asList(Thread.currentThread()), adders);
    }

    /** The server drops the connection once the photos are sent: the upload ends as failed. */
    @Test
    public void uploadWithTheConnectionDroppedEndsAsFailed() throws Exception {
        NetworkApi.initDir(RuntimeEnvironment.getApplication());
        // The handler throws after the request has arrived, so the upload is sent but gets no
        // response.
        server.route("/MobileUpload.do", request -> { throw new IllegalStateException("connection dropped"); });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The task is built directly with an empty first list and one photo, leaving out the
        // pickers and the action.
        com.igaworks.adbrix.internal.upload.UploadTask task = new com.igaworks.adbrix.internal.upload.UploadTask(activity, new ArrayList(), photos("a.jpg"));
        Message[] answer = new Message[1];
        task.callback = msg -> {
            answer[0] = msg;
            return true;
        };
        task.execute();
        await(() -> answer[0] != null);
        // arg1 of 0 is the failure result the callback gets.
        assertEquals(0, answer[0].arg1);
    }
}
