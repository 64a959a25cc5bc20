/*
 * Hands each decoded barcode from the journeyapps scanner straight to
 * QRScannerActivity.handleBarcodeResult. The held target is cast on every result, so it must be a
 * QRScannerActivity or the callback throws ClassCastException.
 */
package com.igaworks.adbrix.internal.scanner;

import com.calvirio.kr.QRScannerActivity;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

/** The scanner's callback (kind 27): each decoded result goes to QRScannerActivity.handleBarcodeResult. */
public final class ScannerBarcodeCallback implements BarcodeCallback {
    public final Object target;
    /**
     * Only stored; barcodeResult never reads it.
     */
    public final int kind;

    public ScannerBarcodeCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        ((QRScannerActivity) target).handleBarcodeResult(result);
    }
}
