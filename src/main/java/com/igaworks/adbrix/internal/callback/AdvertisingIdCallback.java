package com.igaworks.adbrix.internal.callback;

/** Receives the advertising id and whether ad tracking is limited (null and false when none). */
public interface AdvertisingIdCallback {
    /**
     * adId may be null, so check it before use.
     */
    void onResult(String adId, boolean limitAdTracking);
}
