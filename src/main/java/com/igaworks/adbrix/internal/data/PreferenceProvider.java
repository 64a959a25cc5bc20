/*
 * Gives the app's default SharedPreferences, the same store any PreferenceManager caller gets for
 * this package.
 */
package com.igaworks.adbrix.internal.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences.
 */
public final class PreferenceProvider {
    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
