/*
 * Reacts to the outcome of a runtime permission request, with kind picking the receiver. The
 * scanner either starts or closes. The intro screen sets its push state, saves a confirmation flag
 * and resumes startup. The location manager forwards the result to its delegate.
 */
package com.igaworks.adbrix.internal.permission;

import android.os.Build;

import com.igaworks.adbrix.internal.push.PushSettings;
import com.calvirio.kr.DGQRScanActivity;
import com.calvirio.kr.IntroActivity;
import com.calvirio.kr.common.VKLocationManager;

import java.util.List;

/**
 * Kind 0 expects a DGQRScanActivity target, kind 1 an IntroActivity, and other kinds a
 * VKLocationManager.
 */
public final class PermissionCallback implements PermissionResultListener {
    public final int kind;
    public final Object target;

    public PermissionCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.igaworks.adbrix.internal.permission.PermissionResultListener
    public final void onAllGranted() {
        switch (this.kind) {
            case 0:
                ((DGQRScanActivity) this.target).startScan();
                return;
            case 1:
                // A full grant turns push on, then runs the same flag-save and postOnCreate steps
                // as the denied path.
                PushSettings.INSTANCE.setPushEnabled(Boolean.TRUE);
                IntroActivity introActivity = (IntroActivity) this.target;
                introActivity.prefs.edit().putBoolean("permission.confirm.201910", true).apply();
                introActivity.postOnCreate();
                return;
            default:
                // The delegate may be null, in which case the grant is dropped without any call.
                VKLocationManager.VKLocationListener permissionListener = ((VKLocationManager) this.target).delegate;
                if (permissionListener != null) {
                    permissionListener.onGranted();
                    return;
                }
                return;
        }
    }

    @Override // com.igaworks.adbrix.internal.permission.PermissionResultListener
    public final void onPermissionsDenied(List deniedPermissions) {
        switch (this.kind) {
            // A denial of any requested permission closes the scanner instead of scanning.
            case 0:
                ((DGQRScanActivity) this.target).finish();
                return;
            case 1:
                // Only on Android 13 and later is push tied to the notification permission. For
                // example, a denied list containing POST_NOTIFICATIONS sets it false, while a list
                // with only other permissions sets it true. On older versions the push setting is
                // left unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PushSettings.INSTANCE.setPushEnabled(!deniedPermissions.contains("android.permission.POST_NOTIFICATIONS"));
                }
                IntroActivity introActivity = (IntroActivity) this.target;
                introActivity.prefs.edit().putBoolean("permission.confirm.201910", true).apply();
                introActivity.postOnCreate();
                return;
            default:
                // A null delegate means the denial is silently dropped.
                VKLocationManager.VKLocationListener permissionListener = ((VKLocationManager) this.target).delegate;
                if (permissionListener != null) {
                    permissionListener.onDenied();
                    return;
                }
                return;
        }
    }
}
