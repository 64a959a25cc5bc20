/*
 * Wraps location permission and the last-known-location lookup for one Activity, and reports the
 * results to the delegate listener. getInstance keeps one instance and replaces it when a
 * different Activity is passed. requestPermission asks for coarse and fine location and relays the
 * answer through onGranted or onDenied. requestLocation reads a cached fix and hands it to
 * onDidUpdateLocation, and a preference key records that a permission request was made.
 */
package com.calvirio.kr.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.calvirio.kr.R;

import java.util.List;

public class VKLocationManager {

    //인스턴스
    private static VKLocationManager instance;

    //콜백 인터페이스
    public interface VKLocationListener {
        void onGranted();
        void onDenied();
        /**
         * Called only from requestLocation, and only with a non-null location.
         */
        void onDidUpdateLocation(Location location);
    }

    /**
     * Preference key whose presence, not its value, marks that permission was requested.
     */
    private final String latestRequestPermission = "requestedLocaionPermission";
    public VKLocationListener delegate;
    final Activity activity;
    private final LocationManager locationManager;

    //인스턴스생성
    public static VKLocationManager getInstance(Activity activity) {
        // A new Activity replaces the instance, dropping any delegate set on the old one.
        if(instance == null || instance.activity != activity) {
            instance = new VKLocationManager(activity);
        }
        return instance;
    }

    private VKLocationManager(Activity _activity) {
        this.activity = _activity;
        this.locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
    }

    //권한체크
    public Boolean checkLocationPermission() {
        // Only coarse location is checked, so a coarse-only grant counts as granted.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    //한번이라도 권한을 요청했었는지 확인
    public Boolean isRequestedPermission() {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(this.activity);
        return sf.contains(latestRequestPermission);
    }

    private void setRequestedPermission() {
        SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(this.activity);
        sf.edit().putBoolean(latestRequestPermission, true).apply();
    }

    //위치권한 요청
    public void requestPermission() {
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if(delegate != null) {
                    delegate.onGranted();
                }
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                if(delegate != null) {
                    delegate.onDenied();
                }
            }
        };

        // check() starts the request, and the listener runs later, once the user has answered.
        TedPermission.create().setPermissionListener(permissionListener)
                .setDeniedMessage(R.string.loc_search_avail_msg)
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .check();

        // The flag is written as soon as the request is started, before any answer arrives.
        setRequestedPermission();
    }

    /**
     * No permission check runs here; getLastKnownLocation throws SecurityException if location
     * permission is not granted.
     */
    @SuppressLint("MissingPermission")
    public void requestLocation() {
        Location location;
        // From API 31 the fused provider is tried first, otherwise the network provider; GPS is
        // the fallback in both cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            location = locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
        } else {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if(location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        // With no cached fix from any provider tried, the delegate is not called at all.
        if(location == null) {
            return;
        }

        if(delegate != null) {
            delegate.onDidUpdateLocation(location);
        }
    }
}
