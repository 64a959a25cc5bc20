/*
 * Drives the two QR scanner activities under Robolectric against a local backend and feeds them
 * scans without a camera. Each test starts a fresh BackendServer and stops it afterwards. It
 * builds a scanner from the same intent shape the web screen uses, then hands a ZXing-decoded
 * result straight to the scanner view's callback. The first scanner posts event scans to the
 * server's QR read endpoint and answers with a dialog or a toast. The second loads a URL
 * whitelist, from the server or its saved copy, and returns an accepted scan to its caller. Waits
 * poll a condition while idling the main looper, since the scanners' answers arrive
 * asynchronously.
 */
package com.calvirio.kr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.calvirio.kr.backend.BackendServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRScannerTest {
    /**
     * Fresh for each test; on(path) lists the requests received at a path, and route(...) swaps in
     * a canned reply.
     */
    private BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
        // the speaker is a device too: the scanners' beep plays as an empty sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The intent WebActivity.openQrScanner / openQrScanner2 builds from a page's parameters. */
    private static Intent start(Class<? extends Activity> scanner, HashMap<String, String> params) {
        // Extras are attached only when params is non-null, so a null map yields an intent with no
        // params extra at all, the case eventScannerWithoutParamsCancels relies on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), scanner);
        if (params != null) {
            intent.putExtra("params", params);
        }
        return intent;
    }

    /** The camera is a device: a scan is the QR image's decoded result handed to the scanner view's callback. */
    private static void scan(Activity activity, String text) throws Exception {
        // Encodes the text as a 200x200 QR matrix and paints each module black or white into ARGB
        // pixels in row-major order (x = 5, y = 2 lands at index 405). It then decodes the image
        // back with ZXing, so the callback gets a real Result.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                pixels[y * 200 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        DecoratedBarcodeView view = activity.findViewById(R.id.zxing_barcode_scanner);
        // The scanner view's private callback field is read by reflection; calling it directly
        // skips camera startup and preview decoding, and BarcodeResult takes null for the source
        // data since no frame exists.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(new BarcodeResult(new QRCodeReader().decode(image), null));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s of wall time, roughly 500 rounds of 20 ms; each round idles the main
        // looper so handlers posted by background work, such as dialogs and toasts, run before the
        // condition is checked again.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void eventScanIsReadByTheServerAndAnswered() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("title", "Stamp%20tour");
        params.put("snsId", "user1");
        // setup() takes the activity through create, start and resume, so the title view is
        // already filled; the title arrives as "Stamp%20tour" and must be shown percent-decoded.
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class, start(QRScannerActivity.class, params)).setup().get();
        assertEquals("Stamp tour", ((TextView) activity.findViewById(R.id.scanner_title)).getText().toString());

        scan(activity, "https://tour.example/qr?evtId=EVT1&partnersId=P2&expiry_token=t9");
        // The dialog appears only after the server's reply, so waiting for it also means the read
        // request has been recorded.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The expected fields come from two sources: snsId from the intent's params, and evtId,
        // partnersId and expiry_token from the scanned URL's query.
        BackendServer.Received read = server.on("/process/qr_read.do").get(0);
        assertEquals("user1", read.params().get("snsId"));
        assertEquals("EVT1", read.params().get("evtId"));
        assertEquals("P2", read.params().get("partnersId"));
        assertEquals("t9", read.params().get("expiry_token"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("참여가 완료되었습니다.", shadowOf(alert).getMessage().toString());

        // a second scan within 5 s is dropped
        scan(activity, "https://tour.example/qr?evtId=EVT1&partnersId=P1");
        // Gives any request the dropped scan might have started time to arrive; the count staying
        // at 1 shows it never reached the server.
        Thread.sleep(300);
        assertEquals(1, server.on("/process/qr_read.do").size());

        // The close icon finishes the scanner.
        activity.findViewById(R.id.scanner_close_icon).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void literalPercentSignsAreKept() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The % in "50% off" is not followed by two hex digits, so it is not a percent escape;
        // both scanners must show the title unchanged.
        params.put("title", "50% off");
        params.put("snsId", "user3");
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class, start(QRScannerActivity.class, params)).setup().get();
        assertEquals("50% off", ((TextView) activity.findViewById(R.id.scanner_title)).getText().toString());
        // The trailing note=50% puts a bare % in the query, yet partnersId must still be read from
        // it.
        scan(activity, "https://tour.example/qr?evtId=EVT1&partnersId=P2&note=50%");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("P2", server.on("/process/qr_read.do").get(0).params().get("partnersId"));

        QRScanner2Activity second = Robolectric.buildActivity(QRScanner2Activity.class, start(QRScanner2Activity.class, params)).setup().get();
        assertEquals("50% off", ((TextView) second.findViewById(R.id.scanner_title)).getText().toString());
    }

    @Test
    public void eventScanWithTheServerUnreachableSaysSo() throws Exception {
        // Points the server base at a loopback address the test expects to refuse connections, so
        // the read request fails and the scanner reports it with a toast.
        System.setProperty("server.base", "http://127.0.0.1:1");
        HashMap<String, String> params = new HashMap<>();
        params.put("snsId", "user2");
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class, start(QRScannerActivity.class, params)).setup().get();

        scan(activity, "https://tour.example/qr?evtId=EVT1&partnersId=P1");
        await(() -> "Failed to connect to server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eventScannerWithoutParamsCancels() {
        // Only create() runs: the scanner is expected to finish during onCreate with
        // RESULT_CANCELED when the intent carries no params.
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class, start(QRScannerActivity.class, null)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void whitelistedScanIsReturned() throws Exception {
        QRScanner2Activity activity = Robolectric.buildActivity(QRScanner2Activity.class, start(QRScanner2Activity.class, new HashMap<>())).setup().get();
        // An empty but present params map is enough for the second scanner; a non-empty
        // internalUrls means the whitelist load has finished, and the list is also saved under the
        // "whitelist" preference.
        await(() -> !activity.internalUrls.isEmpty());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getString("whitelist", "").contains("stamp.example"));

        scan(activity, "https://tour.example:8080/event?id=1");
        // An accepted scan is returned at once: the activity finishes with RESULT_OK and the exact
        // scanned text, port and query included.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://tour.example:8080/event?id=1", result.getStringExtra("url"));
        // whiteUrl entries carry no scheme, and whiteDomain is expected to hold two entries from
        // the server's list.
        assertArrayEquals(new String[] {"stamp.example/qr/entry.do"}, result.getStringArrayExtra("whiteUrl"));
        assertEquals(2, result.getStringArrayExtra("whiteDomain").length);
    }

    @Test
    public void scanOffTheWhitelistIsRefused() throws Exception {
        QRScanner2Activity activity = Robolectric.buildActivity(QRScanner2Activity.class, start(QRScanner2Activity.class, null)).setup().get();
        // Waiting until the domains are loaded makes the refusal below come from the list, not
        // from an empty one.
        await(() -> !activity.internalDomains.isEmpty());

        // The host begins with tour.example, which was accepted above, but is a different host, so
        // the scan must be refused.
        scan(activity, "https://tour.example.evil/event");
        // The refusal toast is posted, so the looper is idled before reading it.
        ShadowLooper.idleMainLooper();
        assertEquals("허용되지 않은 URL입니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void cachedWhitelistServesWhenTheServerIsUnreachable() throws Exception {
        // Seeds the saved whitelist JSON: a whitelist object holding domain and url arrays, here
        // one URL and no domains.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("whitelist", "{\"whitelist\":{\"domain\":[],\"url\":[\"http://cached.example/qr\"]}}").commit();
        System.setProperty("server.base", "http://127.0.0.1:1");
        QRScanner2Activity activity = Robolectric.buildActivity(QRScanner2Activity.class, start(QRScanner2Activity.class, null)).setup().get();
        await(() -> !activity.internalUrls.isEmpty());

        // An https scan matches the http entry because entries are compared without their scheme.
        scan(activity, "https://cached.example/qr");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("https://cached.example/qr", shadowOf(activity).getResultIntent().getStringExtra("url"));
    }

    /** A page that is no whitelist (an error page, say) counts as no answer: the saved whitelist serves. */
    @Test
    public void cachedWhitelistServesWhenTheServerAnswersWithAnErrorPage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("whitelist", "{\"whitelist\":{\"domain\":[],\"url\":[\"http://cached.example/qr\"]}}").commit();
        // The whitelist path answers with HTML instead of JSON.
        server.route("/resources/etc/app-qr_scanner-whitelist.json", request -> "<html>Service Unavailable</html>");
        QRScanner2Activity activity = Robolectric.buildActivity(QRScanner2Activity.class, start(QRScanner2Activity.class, null)).setup().get();
        // The saved entry, stripped of its scheme, must still be loaded.
        await(() -> activity.internalUrls.contains("cached.example/qr"));
    }
}
