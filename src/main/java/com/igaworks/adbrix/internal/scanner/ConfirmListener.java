package com.igaworks.adbrix.internal.scanner;

import android.content.DialogInterface;

import com.calvirio.kr.QRScannerActivity;
import com.igaworks.adbrix.internal.task.TaskRunnable;

/** The "확인" button of the QR read alert (kind 1): the scanner takes QR codes again. */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final TaskRunnable task;
    public final int kind;

    public ConfirmListener(TaskRunnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    /**
     * Kind is not read, and task.target must be a QRScannerActivity. The same flag is also set
     * when the alert is cancelled.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((QRScannerActivity) task.target).qrReadFlag = true;
    }
}
