/*
 * Supplies the store identity by reflectively instantiating BuildConfigImpl by its fully qualified
 * name. If that class is missing or cannot be instantiated, it logs or drops the error and returns
 * an anonymous fallback reporting the Google Play store name and the id "google".
 */
package com.calvirio.kr.buildconfig;

import android.util.Log;

public class BuildConfigFactory {
    public static BuildConfig getInstance() {
        try {
            return (BuildConfig)Class.forName("com.calvirio.kr.buildconfig.BuildConfigImpl").newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("BuildConfigFactory", "can't locate build config. using google store");
        } catch (IllegalAccessException e) {
            ;
        } catch (InstantiationException e) {
            ;
        }

        return new BuildConfig() {
            @Override
            public String getStoreName() {
                return "Google Play";
            }

            @Override
            public String getStoreId() {
                return "google";
            }
        };
    }
}
