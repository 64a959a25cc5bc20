/*
 * Builds a developer screen for location-based spot push. A switch mirrors and writes the spot
 * flag in PushSettings, and buttons reset that flag, clear or log the SpotManager
 * recent-notification history, request location permissions and schedule a delayed nearby-spot
 * check. All wiring happens in onCreate, and handlers write straight to PushSettings or
 * SpotManager, so the activity keeps only view references and its context. The test button shows a
 * toast and, 30 seconds later on the main thread, calls SpotManager.checkNearSpot with this
 * activity.
 */
package com.calvirio.kr;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Switch;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.calvirio.kr.common.SpotManager;

import java.util.Arrays;
import java.util.List;

public class SpotSettingActivity extends Activity {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getApp());
    private Switch pushYn;
    Button btnResetPush;
    Button btnClearHistory;
    Button btnListNotify;
    Button btnTestSelfNotify;
    Button btnTestPermission;


    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.spot_setting);

        // Loaded before binding so the switch opens with the persisted spot flag; setChecked does
        // not trigger the click listener attached below.
        boolean pushSpotFromPrefs = PushSettings.INSTANCE.getPushSpot();
        pushYn = findViewById(R.id.pushYN);
        pushYn.setChecked(pushSpotFromPrefs);
        pushYn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushSettings.INSTANCE.setPushSpot(pushYn.isChecked());
            }
        });

        btnResetPush = findViewById(R.id.btnResetSpotPush);
        btnResetPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 위치 기반 푸시 설정을 끄는 버튼
                PushSettings.INSTANCE.setPushSpot(false);
                // The switch is set by hand because the reset writes PushSettings directly, and
                // the switch would otherwise keep showing on.
                pushYn.setChecked(false);
            }
        });

        btnClearHistory = findViewById(R.id.btnClearAll);
        btnClearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 최근 푸시 기록만 초기화 할 수 있는 버튼
                SpotManager.getSpotManager().clearRecentNotify();
            }
        });


        btnTestSelfNotify = findViewById(R.id.btnTestNotify);
        btnTestSelfNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 30초 후 위치 기반 푸시를 확인하는 버튼
                Toast.makeText(SpotSettingActivity.this, "30초 후에 알림이 옵니다.", Toast.LENGTH_SHORT).show();
                // The argument is in seconds; scheduleSpotCheck multiplies it by 1000, so 30
                // becomes a 30000 ms delay.
                scheduleSpotCheck(30);
            }
        });

        btnTestPermission = findViewById(R.id.btnTestPermission);
        btnTestPermission.setOnClickListener(new View.OnClickListener() {
            @Override

            // 위치 권한 테스트
            public void onClick(View view) {
                // Fine and background location are requested together; index 1, the background
                // entry, is the one tested after the request.
                String[] permissions = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                };

                PermissionListener permissionlistener = new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Toast.makeText(SpotSettingActivity.this, "권한이 부여됨.", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        String str = Arrays.toString(deniedPermissions.toArray());
                        Toast.makeText(SpotSettingActivity.this, "권한이 거부됨."+str, Toast.LENGTH_SHORT).show();
                    }
                };

                // TedPermission reports the outcome through the listener above, which toasts on
                // grant or lists the denied permissions.
                TedPermission.create()
                        .setPermissionListener(permissionlistener)
                        .setRationaleMessage("위치 권한이 필요합니다.")
                        .setDeniedMessage("거부하셨습니다.")
                        .setPermissions(permissions)
                        .check();

                // This runs as soon as check() returns rather than from the listener, so it
                // reflects the permission state at that moment, not the user's answer.
                if (checkCallingOrSelfPermission(permissions[1]) == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(SpotSettingActivity.this, "권한이 있습니다.", Toast.LENGTH_SHORT).show();
                }


            }
        });

        btnListNotify = findViewById(R.id.btnListNotify);
        btnListNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 최근 알림 기록을 log 로 출력하는 버튼
                for (String info : SpotManager.getSpotManager().getRecentNotify()) {
                    Log.d("setting", "recent: "+info);
                }

            }
        });
    }

    private void scheduleSpotCheck(int delay) {

        // postDelayed queues the runnable on the button's handler, so the check runs on the main
        // thread and keeps a reference to this activity until it fires.
        btnTestSelfNotify.postDelayed(new Runnable() {
            @Override
            public void run() {

                // delay 후 주변 스팟을 확인한다.
                SpotManager.getSpotManager().checkNearSpot(SpotSettingActivity.this);
            }
        }, delay*1000);

    }


}
