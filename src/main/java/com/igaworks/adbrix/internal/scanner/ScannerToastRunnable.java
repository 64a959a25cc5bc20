/*
 * Wraps a toast in a Runnable so it can be posted to the UI thread. Kind picks which scanner
 * activity's static showToast gets the target and message.
 */
package com.igaworks.adbrix.internal.scanner;

import com.calvirio.kr.QRScanner2Activity;
import com.calvirio.kr.QRScannerActivity;

/** Shows a scanner's toast on the UI thread: kind 8 on QRScannerActivity, kind 7 on QRScanner2Activity. */
public final class ScannerToastRunnable implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Cast to String when run, so it must be a String or null.
     */
    public final Object argument;

    public ScannerToastRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Only kind 7 goes to QRScanner2Activity. Every other kind, not just 8, is handled as
        // QRScannerActivity, so the target must match that cast.
        switch (kind) {
            case 7:
                QRScanner2Activity.showToast((QRScanner2Activity) target, (String) argument);
                break;
            default:
                QRScannerActivity.showToast((QRScannerActivity) target, (String) argument);
                break;
        }
    }
}
