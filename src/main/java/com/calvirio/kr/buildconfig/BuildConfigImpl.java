/*
 * Fixed BuildConfig that returns the Google Play store name and the id "google".
 */
package com.calvirio.kr.buildconfig;

public class BuildConfigImpl implements BuildConfig {

    @Override
    public String getStoreName() {
        return "Google Play";
    }

    @Override
    public String getStoreId() {
        return "google";
    }
}
