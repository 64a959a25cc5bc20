package com.igaworks.adbrix.internal.permission;

import java.util.List;

/**
 * The answer to a PermissionRequest: all granted, or the list of those denied.
 */
public interface PermissionResultListener {
    void onAllGranted();

    /**
     * The list is raw. Callers compare its entries as permission-name Strings.
     */
    void onPermissionsDenied(List deniedPermissions);
}
