/*
 * Declares a typed key-value store: each getter takes a default to return for a missing key, each
 * put writes one key, and commit and clear act on the whole store.
 */
package com.igaworks.adbrix.internal.preference;

import org.json.JSONArray;
import org.json.JSONObject;

public interface Config {
    String getString(String key, String def);

    int getInt(String key, int def);

    long getLong(String key, long def);

    boolean getBoolean(String key, boolean def);

    JSONObject getJsonObject(String key, JSONObject def);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putJsonObject(String key, JSONObject value);

    void putJsonArray(String key, JSONArray value);

    void commit();

    void clear();

}
