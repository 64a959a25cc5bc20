package com.calvirio.kr;

import android.app.Activity;

/**
 * A scan screen that starts scanning once its permissions are granted (PermissionCallback kind 0).
 * No screen of this app is one.
 */
public abstract class DGQRScanActivity extends Activity {
    /**
     * Called once the scan permissions are granted; the subclass begins scanning here.
     */
    public abstract void startScan();
}
