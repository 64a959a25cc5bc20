/*
 * Hands each decoded barcode from the journeyapps scanner straight to
 * QRScanner2Activity.handleBarcodeResult. The held target is cast on every result, so it must be a
 * QRScanner2Activity or the callback throws ClassCastException.
 */
package com.igaworks.adbrix.internal.scanner;

import com.calvirio.kr.QRScanner2Activity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/** The scanner's callback (kind 28): each decoded result goes to QRScanner2Activity.handleBarcodeResult. */
public final class Scanner2BarcodeCallback implements BarcodeCallback {
    public final Object target;
    /**
     * Only stored; barcodeResult never reads it.
     */
    public final int kind;

    public Scanner2BarcodeCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        ((QRScanner2Activity) target).handleBarcodeResult(result);
    }
}
