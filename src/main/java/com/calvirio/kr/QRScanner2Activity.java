/*
 * Scans QR codes with a ZXing DecoratedBarcodeView and returns a scanned URL to its caller only if
 * a whitelist allows it. onCreate URL-decodes optional "params" extras to label the screen and
 * starts an asynchronous download of the whitelist JSON. It then switches the scanner to
 * continuous decoding through a Scanner2BarcodeCallback bound to this activity.
 * handleBarcodeResult throttles scans, strips the scheme, and checks the public sets internalUrls
 * (exact) and internalDomains (prefix). A match is returned with RESULT_OK along with both
 * whitelists; otherwise a toast is shown. Lifecycle, key and permission events are forwarded to
 * the CaptureManager and scanner view.
 */
package com.calvirio.kr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igaworks.adbrix.internal.scanner.CloseClickListener;
import com.igaworks.adbrix.internal.scanner.Scanner2BarcodeCallback;
import com.igaworks.adbrix.internal.scanner.ScannerToastRunnable;
import com.igaworks.adbrix.internal.scanner.WhitelistCallback;
import com.igaworks.adbrix.internal.text.Strings;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView.TorchListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class QRScanner2Activity extends Activity implements TorchListener {
    /**
     * Caller-supplied labels keyed by "title", "descriptionTitle" and "contact"; values are
     * URL-decoded in place in onCreate.
     */
    private Map<String, String> params;
    private CaptureManager captureManager;
    private DecoratedBarcodeView barcodeScannerView;
    public SharedPreferences prefs;
    /**
     * Time of the last scan that passed the non-empty check, in milliseconds, used for the
     * 5-second throttle.
     */
    private long lastScanTime = 0;
    /**
     * Becomes true in setupUI; while false, scans are ignored after the throttle update.
     */
    private boolean qrReadFlag = false;
    /**
     * Both sets start empty, so no scan is accepted until they hold entries. internalUrls needs an
     * exact match on the scheme-stripped text; internalDomains entries are tested with
     * matchesDomain.
     */
    public Set<String> internalDomains = new HashSet<>();
    public Set<String> internalUrls = new HashSet<>();

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        this.setContentView(R.layout.qr_scanner2);

        // A missing extra leaves params null, and getOrDefault then supplies the defaults.
        this.params = (Map<String, String>) this.getIntent().getSerializableExtra("params");
        if (this.params != null) {
            for (String key : this.params.keySet()) {
                String value = this.params.get(key);

                try {
                    // Decoding turns "%20" and "+" into spaces. A value that fails to decode, such
                    // as one with a stray "%", throws IllegalArgumentException and is kept as
                    // received.
                    value = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
                } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
                }

                this.params.put(key, value);
            }
        }

        // setupUI must follow setContentView because it looks up views; it also starts the
        // whitelist request.
        this.setupUI();

        this.barcodeScannerView = this.findViewById(R.id.zxing_barcode_scanner);
        this.barcodeScannerView.setTorchListener(this);

        // CaptureManager is configured from this fresh intent with beeping on, not from the
        // activity's launch intent.
        Intent intent = new Intent();
        intent.putExtra("BEEP_ENABLED", true);

        this.captureManager = new CaptureManager(this, this.barcodeScannerView);
        this.captureManager.initializeFromIntent(intent, savedInstanceState);

        // Start single decoding with the capture manager's callback
        // A one-shot decode is started with the capture manager's callback, and then replaced
        // below by continuous decoding that reports to this activity.
        this.captureManager.decode();

        this.changeMaskColor(null);
        this.changeLaserVisibility(true);

        // Switch to continuous decoding with this activity's callback
        Scanner2BarcodeCallback scannerCallback = new Scanner2BarcodeCallback(this, 28);
        this.barcodeScannerView.decodeContinuous(scannerCallback);

        this.findViewById(R.id.scanner_close_icon).setOnClickListener(new CloseClickListener(this, 8));
    }

    /**
     * The toast is posted through runOnUiThread, so it can be called from any thread, including
     * network callbacks.
     */
    private void displayToast(final String message) {
        this.runOnUiThread(new ScannerToastRunnable(7, this, message));
    }

    private boolean hasFlash() {
        return this.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The URL is the server base from App plus a fixed path. enqueue runs the GET on OkHttp's
     * threads and reports to WhitelistCallback, so scanning is not blocked; a scan made before the
     * sets are filled is checked against whatever they hold.
     */
    private void initWhiteListDomains() {
        String apiUrl = Strings.concat(App.getServerBase(), "/resources/etc/app-qr_scanner-whitelist.json");
        OkHttpClient client = new OkHttpClient();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(apiUrl)
                .get()
                .build();

        Call call = client.newCall(request);
        call.enqueue(new WhitelistCallback(0, this, apiUrl));
    }

    private void setupUI() {
        String title = this.getOrDefault("title", "QR Code Scanner");
        String descriptionTitle = this.getOrDefault("descriptionTitle", "Scan QR Code");
        String contact = this.getOrDefault("contact", "Contact");

        TextView tvTitle = findViewById(R.id.scanner_title);
        TextView tvDescriptionTitle = findViewById(R.id.scanner_description_title);
        TextView tvContact = findViewById(R.id.contact);
        tvTitle.setText(title);
        tvDescriptionTitle.setText(descriptionTitle);
        tvContact.setText(contact);

        ((TextView) findViewById(R.id.zxing_status_view)).setText("");

        qrReadFlag = true;

        initWhiteListDomains();
    }

    /**
     * Returns the default when params is null or has no value for the key; an empty string value
     * is returned as is.
     */
    private String getOrDefault(String key, String defaultValue) {
        if (this.params == null) {
            return defaultValue;
        } else {
            String val = this.params.get(key);
            return val != null ? val : defaultValue;
        }
    }

    /**
     * Static entry point so code outside this class can reach the private makeToast.
     */
    public static void showToast(QRScanner2Activity activity, String message) {
        activity.makeToast(message);
    }

    private void makeToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult returns null for request codes that IntentIntegrator did not start,
        // and only those results go to super.
        if (IntentIntegrator.parseActivityResult(requestCode, resultCode, intent) == null) {
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.captureManager.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.captureManager.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the scanner view consumes stop there (the view uses volume keys for the torch); the
        // rest go to the default handling.
        return this.barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void changeMaskColor(View view) {
    }

    public void changeLaserVisibility(boolean visible) {
    }

    @Override
    public void onTorchOn() {
    }

    @Override
    public void onTorchOff() {
    }

    /**
     * Throttling comes first and lastScanTime is updated before the flag and whitelist checks, so
     * even a rejected scan blocks the next 5 seconds. For example, a scan at t=1000 ms is
     * rejected, one at t=4000 ms is ignored, and one at t=6500 ms is handled.
     */
    public final void handleBarcodeResult(BarcodeResult rawResult) {
        if (rawResult.getText() != null && rawResult.getText().length() > 0) {

            long currentTime = System.currentTimeMillis();

            if (currentTime - this.lastScanTime < 5000) {
                return;
            } else {
                this.lastScanTime = currentTime;
            }

            if (qrReadFlag == false) {
                return;
            }

            BeepManager scanFeedback = new BeepManager(QRScanner2Activity.this);
            scanFeedback.playBeepSoundAndVibrate();

            String urlString = rawResult.getText();

            // 앞의 http, https 제거
            String strippedUrl = urlString.replaceFirst("^https?://", "");

            boolean isInternalUrl = this.internalUrls.contains(strippedUrl);

            if (isInternalUrl == false) {
                Iterator<String> domainIterator = this.internalDomains.iterator();

                while (domainIterator.hasNext()) {
                    String domain = domainIterator.next();
                    if (matchesDomain(strippedUrl, domain)) {
                        isInternalUrl = true;
                        break;
                    }
                }
            }

            if (isInternalUrl == false) {
                displayToast("허용되지 않은 URL입니다.");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("url", urlString);
            // Both whitelists go back to the caller as arrays alongside the accepted URL.
            String[] domainArr = this.internalDomains.toArray(new String[0]);
            intent.putExtra("whiteDomain", domainArr);
            String[] urlArr = this.internalUrls.toArray(new String[0]);
            intent.putExtra("whiteUrl", urlArr);
            this.setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Accepts the url when it starts with domain and the match ends at a host boundary. With
     * domain "example.com", both "example.com/a" and "example.com:8080?q" match, but
     * "example.comx" and "example.com.other.net" do not. A domain containing '/', '?' or '#' is
     * treated as a plain prefix, so "example.com/app" also matches "example.com/apps".
     */
    private static boolean matchesDomain(String url, String domain) {
        if (domain == null || domain.isEmpty() || !url.startsWith(domain)) {
            return false;
        }
        if (domain.indexOf('/') >= 0 || domain.indexOf('?') >= 0 || domain.indexOf('#') >= 0) {
            return true;
        }
        int i = domain.length();
        // An optional ":port" of digits after the host is skipped before the boundary test.
        if (i < url.length() && url.charAt(i) == ':') {
            i++;
            while (i < url.length() && Character.isDigit(url.charAt(i))) {
                i++;
            }
        }
        if (i == url.length()) {
            return true;
        }
        char next = url.charAt(i);
        return next == '/' || next == '?' || next == '#';
    }

    private HashMap<String, String> parseUrlToParam(String url) {
        String[] splits = url.split("[?&:]");

        HashMap<String, String> params = new HashMap<>();
        for (String split : splits) {
            String[] keyVal = split.split("=");
            if (keyVal.length > 1) {
                params.put(keyVal[0], keyVal[1]);
            }
        }

        return params;
    }
}
