package com.igaworks.adbrix.internal.scanner;

import android.app.Activity;
import android.view.View;

/** The scanners' close icon (kind 9 QRScannerActivity, kind 8 QRScanner2Activity): closes the screen. */
public final class CloseClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public CloseClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    /**
     * Kind is not read: any Activity target is finished, whichever scanner it is.
     */
    @Override
    public void onClick(View view) {
        ((Activity) target).finish();
    }
}
