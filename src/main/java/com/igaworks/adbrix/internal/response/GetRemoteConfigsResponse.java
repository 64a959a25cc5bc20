/*
 * Applies a remote-config reply to the SDK's Config. Building the object only stores the reply;
 * applyRemoteConfigs must then be called to parse the body again and copy the values across. Three
 * values are read through RemoteConfigValue using a shared key table: a numeric maximum, the pause
 * flag and the stop flag. After that, the array for the blocked-event list key and an
 * event-sampling object are read directly from the body. Each value is written to Config only when
 * present or non-empty, and is also kept in a field of this object.
 */
package com.igaworks.adbrix.internal.response;

import com.igaworks.adbrix.Adbrix;
import com.igaworks.adbrix.internal.convert.ValueConverter;
import com.igaworks.adbrix.internal.remote.RemoteConfigValue;
import com.igaworks.adbrix.internal.support.logger.Logger;
import com.igaworks.adbrix.internal.config.Config;
import com.igaworks.adbrix.internal.config.ConfigKey;
import com.igaworks.adbrix.internal.util.LogFormatter;
import com.igaworks.adbrix.internal.util.ObjectChecker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRemoteConfigsResponse extends BaseResponse {
    private final Logger configLogger = Adbrix.getInstance().getLogger();

    private long maxValue;
    private JSONArray blockedEvents;
    private JSONObject eventSamplings;
    private boolean paused;
    private boolean stopped;

    /**
     * The config values are not parsed here; the fields keep their defaults until
     * applyRemoteConfigs runs.
     */
    public GetRemoteConfigsResponse(int statusCode, String url, String body, String requestId) {
        super(statusCode, url, body, requestId);
    }

    /**
     * Builds a new map on each call that pairs 29 fixed string keys with integer values. The map
     * is passed, together with the parsed root, to every RemoteConfigValue lookup below.
     */
    private Map createKeyIndexMap() {
        HashMap remoteConfigsKeys = new HashMap();
        remoteConfigsKeys.put("3a2cf27458c9aa3e358f8fc0f002bff6", 0);
        remoteConfigsKeys.put("8893dc16b1b2534bab7b03727145a2bb", 1);
        remoteConfigsKeys.put("b781cbb29054db12f88f08c6e161c199", 2);
        remoteConfigsKeys.put("fe01d67a002dfa0f3ac084298142eccd", 3);
        remoteConfigsKeys.put("3f24e567591e9cbab2a7d2f1f748a1d4", 4);
        remoteConfigsKeys.put("c7a4476fc64b75ead800da9ea2b7d072", 5);
        remoteConfigsKeys.put("495bf9840649ee1ec953d99f8e769889", 6);
        remoteConfigsKeys.put("de5949721e6352f01dfef317c3e898a8", 7);
        remoteConfigsKeys.put("889560d93572d538078ce1578567b91a", 8);
        remoteConfigsKeys.put("2d6128bc89c98dc7a4462e8b310997a4", 9);
        remoteConfigsKeys.put("72b302bf297a228a75730123efef7c41", 10);
        remoteConfigsKeys.put("a9a58fdf2d0f37bad48f6894f08c0dbf", 20);
        remoteConfigsKeys.put("792aa0c6be3e339be78732f13b430afd", 30);
        remoteConfigsKeys.put("4ff258784836201af40c76e8eab23a99", 40);
        remoteConfigsKeys.put("ccf6184efe5e38da61ef2e9a30d1c1ea", 50);
        remoteConfigsKeys.put("a784e16cad62de5c22b5eb96428fe683", 60);
        remoteConfigsKeys.put("006f87892f47ef9aa60fa5ed01a440fb", 70);
        remoteConfigsKeys.put("4e026537a7d32360c5a22b7cb2e7f61a", 80);
        remoteConfigsKeys.put("b3f952d5d9adea6f63bee9d4c6fceeaa", 90);
        remoteConfigsKeys.put("df5d07e9c21209fb3b498f4ddee0f04e", 100);
        remoteConfigsKeys.put("79a7b1f0b4044985f75e8a83533608f2", 200);
        remoteConfigsKeys.put("c48ba993d35c3abe0380f91738fe2a34", 300);
        remoteConfigsKeys.put("9944fe83a25e72559c62d612485de579", 400);
        remoteConfigsKeys.put("c378985d629e99a4e86213db0cd5e70d", 500);
        remoteConfigsKeys.put("328356824c8487cf314aa350d11ae145", 600);
        remoteConfigsKeys.put("287c683aedfe88bbfb62cea45b29bd08", 700);
        remoteConfigsKeys.put("ecbdb882ae865a07d87611437fda0772", 800);
        remoteConfigsKeys.put("57f7e96f370e04546066ee921424c760", 900);
        remoteConfigsKeys.put("cb2a6b634f36e7f2f79d58956819a2d8", 1000);
        return remoteConfigsKeys;
    }

    /**
     * Parses the body again; if ObjectChecker reports the result empty, Config is left untouched.
     */
    public void applyRemoteConfigs(Config config) {
        JSONObject root = parseBody();
        if (ObjectChecker.isEmpty(root)) {
            return;
        }

        // Map<String, Integer> RemoteConfigsKeys
        Map remoteConfigsKeys = this.createKeyIndexMap();

        /**
         * Ad-brix를 이용해 SDK를 정지, 중단, 재개가 가능하는 기능
         * Json 데이터를 이용해 할 수 있음
         * */
        // LONG_S3_CONFIG_PROPERTY_KEY_MAX
        final RemoteConfigValue maxValueConfig = new RemoteConfigValue("green", remoteConfigsKeys, root);
        // When the value is absent, Config keeps its previous maximum and maxValue stays 0; when
        // present, the value is cast to long before it is stored.
        if (maxValueConfig.isPresent()) {
            config.set(ConfigKey.LONG_CONFIG_PROPERTY_KEY_MAX.getKey(), (long) maxValueConfig.getValue());
            configLogger.d("GetRemoteConfigsResponse", "LONG_S3_CONFIG_PROPERTY_KEY_MAX: " + maxValueConfig.getValue());
            this.maxValue = maxValueConfig.getValue();
        }

        // LONG_S3_CONFIG_ADBRIX_PAUSE
        final RemoteConfigValue pauseConfig = new RemoteConfigValue("red", remoteConfigsKeys, root);
        // ValueConverter turns the value into a boolean. Config is set for false as well as true,
        // and only a true flag adds an info-level log.
        if (pauseConfig.isPresent()) {
            this.paused = ValueConverter.toBoolean(pauseConfig.getValue());
            configLogger.d("GetRemoteConfigsResponse", "LONG_S3_CONFIG_ADBRIX_PAUSE: " + this.paused);
            config.set(ConfigKey.BOOLEAN_CONFIG_ADBRIX_PAUSE.getKey(), this.paused);
            if (this.paused) {
                configLogger.i("GetRemoteConfigsResponse", LogFormatter.format("%s - SDK Paused", new Object[]{"init"}));
            }
        }

        // LONG_S3_CONFIG_ADBRIX_ALL_STOP
        final RemoteConfigValue stopConfig = new RemoteConfigValue("blue", remoteConfigsKeys, root);
        // Handled like the pause flag: both true and false are written to Config, and only true is
        // logged at info level.
        if (stopConfig.isPresent()) {
            this.stopped = ValueConverter.toBoolean(stopConfig.getValue());
            configLogger.d("GetRemoteConfigsResponse", "LONG_S3_CONFIG_ADBRIX_ALL_STOP: " + this.stopped);
            config.set(ConfigKey.BOOLEAN_CONFIG_ADBRIX_ALL_STOP.getKey(), this.stopped);
            if (this.stopped) {
                configLogger.i("GetRemoteConfigsResponse", LogFormatter.format("%s - SDK Stopped", new Object[]{"init"}));
            }
        }

        // optJSONArray returns null when "white" is absent or not an array. The debug log still
        // runs, but Config is written only for a non-empty array, so a list stored earlier stays
        // as it was.
        this.blockedEvents = root.optJSONArray("white");
        configLogger.d("GetRemoteConfigsResponse", "STRING_S3_CONFIG_BLOCKED_EVTLIST: " + this.blockedEvents);
        if(ObjectChecker.isNotEmpty(blockedEvents)) {
            config.setArray(ConfigKey.JSON_ARRAY_CONFIG_BLOCKED_EVTLIST.getKey(), this.blockedEvents);
        }

        // Same pattern for "eventSamplings": the value is null when absent or not an object, and
        // it is stored in Config only when non-empty.
        this.eventSamplings = root.optJSONObject("eventSamplings");
        configLogger.d("GetRemoteConfigsResponse", "STRING_S3_CONFIG_EVENT_SAMPLING_DATA: " + this.eventSamplings);
        if(ObjectChecker.isNotEmpty(this.eventSamplings)) {
            config.set(ConfigKey.JSON_OBJECT_CONFIG_EVENT_SAMPLING_DATA.getKey(), this.eventSamplings);
        }
    }
}
