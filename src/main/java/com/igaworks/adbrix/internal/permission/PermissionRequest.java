/*
 * Asks for permissions through TedPermission and passes the outcome on to listener. Set listener
 * and permissions, and deniedMessage if wanted, before calling request.
 */
package com.igaworks.adbrix.internal.permission;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

/**
 * Asks for the permissions and hands the answer to listener.
 */
public final class PermissionRequest {
    public PermissionResultListener listener;
    public String[] permissions;
    public String deniedMessage;

    public final void request() {
        // listener is only read when the answer arrives, so it must be set by then or the callback
        // throws NullPointerException.
        TedPermission.create().setPermissionListener(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                listener.onAllGranted();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                listener.onPermissionsDenied(deniedPermissions);
            }
        }).setDeniedMessage(deniedMessage).setPermissions(permissions).check();
    }
}
