package com.igaworks.adbrix.internal.permission;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

/**
 * Asks for the permissions and hands the answer to onGranted.
 */
public final class PermissionRequest {
    public PermissionResultListener onGranted;
    public String[] permissions;
    public String deniedMessage;

    public final void request() {
        TedPermission.create().setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                onGranted.onAllGranted();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                onGranted.onPermissionsResult(deniedPermissions);
            }
        }).setDeniedMessage(deniedMessage).setPermissions(permissions).check();
    }
}
