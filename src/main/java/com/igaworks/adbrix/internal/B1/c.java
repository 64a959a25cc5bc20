package com.igaworks.adbrix.internal.B1;

import com.calvirio.kr.QRScanner2Activity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/** The scanner's callback (kind 28): each decoded result goes to QRScanner2Activity.handleBarcodeResult. */
public final class c implements BarcodeCallback {
    public final Object target;
    public final int kind;

    public c(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        ((QRScanner2Activity) target).handleBarcodeResult(result);
    }
}
