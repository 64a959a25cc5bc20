/*
 * Full-screen QR scanner that reads codes continuously, pulls key=value pairs out of each decoded
 * text and sends selected ones to the server's qr_read.do endpoint in an asynchronous GET.
 * onCreate needs a "params" map extra. Its decoded values label the screen through setupUI and act
 * as defaults that scanned pairs overwrite. handleBarcodeResult acts only after setupUI has set
 * qrReadFlag, and it ignores any read within 5 seconds of the previous one. The CaptureManager
 * built in onCreate runs the camera and is driven from the lifecycle, key, save-state and
 * permission callbacks.
 */
package com.calvirio.kr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.BeepManager;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.igaworks.adbrix.internal.scanner.CloseClickListener;
import com.igaworks.adbrix.internal.scanner.ScannerBarcodeCallback;
import com.igaworks.adbrix.internal.scanner.ScannerToastRunnable;
import com.igaworks.adbrix.internal.scanner.WhitelistCallback;
import com.igaworks.adbrix.internal.task.TaskRunnable;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView.TorchListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Registered as the scanner view's torch listener in onCreate; both torch callbacks do nothing.
 */
public class QRScannerActivity extends Activity implements TorchListener {
	private DecoratedBarcodeView barcodeScannerView;
	private CaptureManager capture;

	// 1) QR 갱신을 막기 위해 마지막으로 처리한 시간을 저장
	private long lastScanTime = 0;

	/**
	 * Stays false until setupUI finishes. It is public, so other code can read or change it.
	 */
	public boolean qrReadFlag = false;

	/**
	 * Static entry that lets code holding the activity show a short toast through the private
	 * showToastMessage.
	 */
	public static void showToast(QRScannerActivity activity, String message) {
		activity.showToastMessage(message);
	}

	public final void displayAlert(String title, String message) {
		runOnUiThread(new TaskRunnable(18, this, title));
	}

	public final void displayToast(String message) {
		runOnUiThread(new ScannerToastRunnable(8, this, message));
	}

	// QueryPair 집합을 관리하는 Map (파라미터)
	private Map<String, String> params;
	/**
	 * Only a missing key or a null value falls back to the default, so an empty string is returned
	 * as is. params is null until onCreate assigns it, so a call before that throws a
	 * NullPointerException.
	 */
	private String getOrDefault(String key, String defaultValue) {
		String value = params.get(key);
		return value != null ? value : defaultValue;
	}

	public void changeMaskColor(View view) {
	}

	public void changeLaserVisibility(boolean visible) {
	}

	public final void handleBarcodeResult(BarcodeResult result) {
		String resultString = result.getText();
		// Null or empty text is dropped before the debounce, so it doesn't reset the 5-second
		// window.
		if (resultString == null || resultString.isEmpty()) {
			return;
		}

		// 2) 5초 이내에 다시 읽힌 QR은 무시
		long currentTime = System.currentTimeMillis();
		// Example: after a read at 10,000 ms, a read at 14,999 ms is ignored (difference 4,999 <
		// 5,000), and a read at 15,000 ms is accepted.
		if (currentTime - lastScanTime < 5000) {
			return;
		}

		// The time is stored before the qrReadFlag check, so a read refused because setup is
		// unfinished still starts a new 5-second window.
		lastScanTime = currentTime;

		// UI 셋업이 끝나기 전에는 처리하지 않음
		if(qrReadFlag == false) {
			return;
		}

		new BeepManager(this).playBeepSoundAndVibrate();

		// 1) QR 결과에서 쿼리 파라미터 모두 파싱하기
		HashMap<String, String> resultParams = parseUrlToParam(result.getText());

		// 2) resultParams의 키와 값을 UTF-8로 디코딩하여 params에 담는다.
		for (String key : resultParams.keySet()) {
			// A pair that fails to decode, such as a '%' followed by non-hex characters, is
			// skipped and leaves any earlier value for that key in params. Decoded pairs overwrite
			// the intent's values of the same name.
			try {
				String rawValue = resultParams.get(key);
				String decodedKey = URLDecoder.decode(key, StandardCharsets.UTF_8.name());
				String decodedValue = URLDecoder.decode(rawValue, StandardCharsets.UTF_8.name());
                params.put(decodedKey, decodedValue);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
			}
		}


		// 4) 최종 서버에 전송할 URL 구성
		//    예: /process/qr_read.do 에 snsId, evtId, partnersId, expiry_token 파라미터 전송
		String url = App.getServerBase() + "/process/qr_read.do";
		// Values are appended as decoded, without re-encoding. A key missing from both the intent
		// and the scan yields an empty parameter such as "evtId=".
		url = url + "?snsId=" + getOrDefault("snsId", "") +
				"&evtId=" + getOrDefault("evtId", "") +
				"&partnersId=" + getOrDefault("partnersId", "") +
				"&expiry_token=" + getOrDefault("expiry_token", "");

		// OkHttp 클라이언트 생성
		OkHttpClient client = new OkHttpClient();
		// A new OkHttpClient is built for every accepted scan, and the request is a GET because
		// the builder sets no method.
		Request request = new Request.Builder()
				.url(url)
				.build();

		// 5) 비동기 호출로 GET 요청 (enqueue)
		client.newCall(request).enqueue(new WhitelistCallback(1, this, result));
	}
	
	private boolean hasFlash() {
		return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override
	public void onTorchOn() {}

	@Override
	public void onTorchOff() {}

	private void showToastMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
     * Parse QR Code Reading Result.
     * @param url
     * @return <Key, Value> QueryParam
     */
	private HashMap<String, String> parseUrlToParam (String url){
		String[] parseData = url.split("\\?|&|:");
		HashMap<String, String> queryParam = new HashMap<>();
		for(String param : parseData){
			String[] token = param.split("=");
			// Only the text between the first and second '=' is kept, so "k=a=b" stores "a". A
			// repeated key keeps its last value, and a ':' inside a value cuts the value short.
			if(token.length > 1){
				queryParam.put(token[0], token[1]);
			}
		}
		return queryParam;
	}

	/**
	 * 1) QR뷰에 타이틀, 설명, 연락처 셋업
	 */
	private void setupUI() {
		// QueryParam에서 UI 구성용 텍스트 가져오기
		String title = getOrDefault("title", "QR Code Scanner");
		String descriptionTitle = getOrDefault("descriptionTitle", "Scan QR Code");
		String contact = getOrDefault("contact", "Contact");

		TextView scannerTitle = findViewById(R.id.scanner_title);
		TextView scannerDescriptionTitle = findViewById(R.id.scanner_description_title);
		TextView contactTextView = findViewById(R.id.contact);

		// scanner_title -> title 파라미터
		scannerTitle.setText(title);
		// scanner_description_title -> descriptionTitle 파라미터
		scannerDescriptionTitle.setText(descriptionTitle);
		// contact -> contact 파라미터
		contactTextView.setText(contact);

		//zxing_status_view 초기문구 보여주지 않기
		TextView statusView = findViewById(R.id.zxing_status_view);
		statusView.setText("");

		// UI 셋업 후부터 QR 처리 허용
		qrReadFlag = true;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// parseActivityResult returns null for results that don't come from an IntentIntegrator
		// scan, and those go to the default handling. Null contents means the scan was cancelled.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if(result != null) {
			String contents = result.getContents();
			if(contents == null) {
				Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, "Scanned: " + contents, Toast.LENGTH_LONG).show();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	@SuppressLint("MissingInflatedId")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.qr_scanner);

		// Without the params extra there is nothing to label the screen or build requests from, so
		// the activity closes as cancelled. capture stays null in that case, which is why onPause
		// and onDestroy check it.
		if (!getIntent().hasExtra("params")) {
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}

		params = (Map<String, String>) getIntent().getSerializableExtra("params");
		// Each value is replaced with its UTF-8 URL-decoded form, and a value that fails to decode
		// is stored back unchanged.
		for (String key : params.keySet()) {
			String value = params.get(key);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
			}

			params.put(key, value);
		}

		// 1) 상단 타이틀/설명/연락처 표시
		setupUI();

		barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
		barcodeScannerView.setTorchListener(this);

		//onCreate 초기 카메라 연결
		Intent zIntent = new Intent();
		// A fresh Intent is passed, so only BEEP_ENABLED configures the CaptureManager and none of
		// the extras this activity was started with do.
		zIntent.putExtra("BEEP_ENABLED", true);
		capture = new CaptureManager(this, barcodeScannerView);
		capture.initializeFromIntent(zIntent, savedInstanceState);

		// capture의 콜백으로 디코딩 설정
		capture.decode();
		changeMaskColor(null);
		changeLaserVisibility(true);
		// 이 액티비티의 콜백으로 디코딩 다시 설정
		ScannerBarcodeCallback barcodeCallback = new ScannerBarcodeCallback(this, 27);
		barcodeScannerView.decodeContinuous(barcodeCallback);

		findViewById(R.id.scanner_close_icon).setOnClickListener(new CloseClickListener(this, 9));
	}

	
	@Override
	public void onResume() {
		super.onResume();
		capture.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (capture != null) {
			capture.onPause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (capture != null) {
			capture.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets each key first, and only keys it doesn't consume reach the default
		// Activity handling.
		return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		capture.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//스캐너 권한 획득
		capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
