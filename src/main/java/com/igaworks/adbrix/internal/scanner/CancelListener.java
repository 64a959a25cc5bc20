package com.igaworks.adbrix.internal.scanner;

import android.content.DialogInterface;

import com.calvirio.kr.QRScannerActivity;
import com.igaworks.adbrix.internal.task.TaskRunnable;

/** The QR read alert cancelled (kind 1): the scanner takes QR codes again. */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final TaskRunnable task;
    public final int kind;

    public CancelListener(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((QRScannerActivity) task.target).qrReadFlag = true;
    }
}
