package com.igaworks.adbrix.internal.compat;

import android.os.VibrationEffect;

/**
 * API 26+ vibration effects. Callers must check the SDK level before calling.
 */
public abstract class VibrationHelper {
    /** The short tick given when a pull reaches the refresh point: 20 ms at the default strength. */
    public static VibrationEffect createVibrationEffect() {
        // DEFAULT_AMPLITUDE leaves the strength to the device.
        return VibrationEffect.createOneShot(20, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
