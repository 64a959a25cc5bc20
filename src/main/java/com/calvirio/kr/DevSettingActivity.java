/*
 * Builds a developer screen whose controls write push preferences into the PushSettings singleton,
 * open the QR scanner and fetch the Firebase messaging token. Everything is wired in onCreate, and
 * each click handler writes straight through to PushSettings, so the activity keeps no state of
 * its own beyond view references. The location-service buttons toggle the spot push flag. The real
 * subscribe buttons force the push-enabled flag on or off. The token button asks Firebase
 * asynchronously and prints the token only when the task succeeds.
 */
package com.calvirio.kr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;
import com.igaworks.adbrix.internal.push.PushSettings;

public class DevSettingActivity extends Activity {

	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());
	private Switch pushYn;
	Button btnSubscribe;
	Button btnUnsubscribe;
	Button btnRealSubscribe;
	Button btnRealUnsubscribe;
	Button btnSendToken;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_setting);

		// The stored flag is read before binding so the switch opens showing the persisted value;
		// setChecked does not fire the click listener attached below.
		boolean pushYnFromPrefs = PushSettings.INSTANCE.isPushEnabled();
		pushYn = findViewById(R.id.pushYN);
		pushYn.setChecked(pushYnFromPrefs);
		pushYn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// By the time a click listener runs, the switch has already toggled, so isChecked
				// gives the new state that gets stored.
				PushSettings.INSTANCE.setPushEnabled(pushYn.isChecked());
			}
		});


		Button btnLocationServiceOn = findViewById(R.id.btnLocationServiceOn);
		Button btnLocationServiceOff = findViewById(R.id.btnLocationServiceOff);
		Button btnQr = findViewById(R.id.btnQr);

		btnSubscribe = findViewById(R.id.btnSubscribe);
		btnUnsubscribe = findViewById(R.id.btnUnSubscribe);
		btnRealSubscribe = findViewById(R.id.btnRealSubscribe);
		btnRealUnsubscribe = findViewById(R.id.btnRealUnSubscribe);
		btnSendToken = findViewById(R.id.btnSendToken);

		btnLocationServiceOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushSettings.INSTANCE.setPushSpot(true);
			}
		});

		btnLocationServiceOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushSettings.INSTANCE.setPushSpot(false);
			}
		});

		btnQr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(DevSettingActivity.this, QRScanner2Activity.class);
				startActivity(intent);
			}
		});

		btnSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		btnRealSubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Writes the flag directly; the pushYn switch on this screen is not refreshed here
				// and only picks up the value in the next onCreate.
				PushSettings.INSTANCE.setPushEnabled(true);
			}
		});

		btnRealUnsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushSettings.INSTANCE.setPushEnabled(false);
			}
		});
		btnSendToken.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getToken completes asynchronously, so this listener runs later; a failed task is
				// dropped by the early return with nothing logged or shown.
				FirebaseMessaging.getInstance().getToken()
						.addOnCompleteListener(task -> {
							if (!task.isSuccessful()) {
								return;
							}else{
								String token = task.getResult();
								System.out.println("token : " + token);
							}

						});
			}
		});
	}

}
