package com.igaworks.adbrix.internal.scanner;

import android.content.DialogInterface;

import com.calvirio.kr.QRScannerActivity;
import com.igaworks.adbrix.internal.task.TaskRunnable;
import com.igaworks.adbrix.internal.upload.UploadTask;

/**
 * A dialog cancelled: the QR read alert (kind 1) lets the scanner take QR codes again; the upload
 * progress (kind 2) cancels its upload.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final Object target;
    public final int kind;

    public CancelListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Any kind other than 2 is taken as the QR alert, so target must then be a TaskRunnable
     * holding a QRScannerActivity, or the cast throws.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (kind == 2) {
            ((UploadTask) target).cancel(true);
            return;
        }
        ((QRScannerActivity) ((TaskRunnable) target).target).qrReadFlag = true;
    }
}
