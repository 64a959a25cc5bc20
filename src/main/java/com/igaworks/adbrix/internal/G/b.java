package com.igaworks.adbrix.internal.G;

import android.app.Activity;
import android.view.View;

/** The scanners' close icon (kind 9 QRScannerActivity, kind 8 QRScanner2Activity): closes the screen. */
public final class b implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public b(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ((Activity) target).finish();
    }
}
