package com.igaworks.adbrix;

import com.igaworks.adbrix.internal.json.IntLimits;
import com.igaworks.adbrix.internal.json.SafeJSONObject;

import org.json.JSONException;

/**
 * <p>
 * Adbrix initialization configuration
 * </p>
 *
 */
public class AdbrixConfig {
    /**
     * Booleans are stored as ints: IntLimits.maxIntFor maps the flag to an int, and isMaxInt reads
     * it back.
     */
    protected int logEnable = Integer.MAX_VALUE - 1;
    protected int logLevel = 3;

    protected int collectGoogleAdvertisingId = Integer.MAX_VALUE;

    public AdbrixConfig() {
    }

    /**
     * Each field starts at Integer.MAX_VALUE - 2, which AdbrixConfig treats as unset and does not
     * copy.
     */
    public static class Builder {


        protected int logEnable;
        protected int logLevel;
        protected int collectGoogleAdvertisingId;

        /**
         * <p>
         * Configure builder as default
         * </p>
         */
        public Builder() {
            logEnable = Integer.MAX_VALUE - 2;
            logLevel = Integer.MAX_VALUE - 2;
            collectGoogleAdvertisingId = Integer.MAX_VALUE - 2;
        }

        /**
         * <p>
         * Create AdbrixConfig object with current configure.
         * </p>
         *
         * @return custom AdbrixConfig
         */
        public AdbrixConfig build() {
            return new AdbrixConfig(this);
        }

        /**
         * <p>
         * Enable asking Google for advertising id.<br/>
         * </p>
         *
         * @param enabled enable or disable
         * @return a {@link AdbrixConfig.Builder} instance
         */
        public Builder setCollectGoogleAdvertisingId(boolean enabled) {
            this.collectGoogleAdvertisingId = IntLimits.maxIntFor(enabled);
            return this;
        }

        /**
         * <p>
         * Activate logging API invocations. <br/>
         * </p>
         *
         * @param enabled enable or disable
         * @return a {@link AdbrixConfig.Builder} instance
         */
        public Builder setLogEnable(boolean enabled) {
            this.logEnable = IntLimits.maxIntFor(enabled);
            return this;
        }

        /**
         * <p>
         * Set log level. Adbrix supports below log levels.<br/>
         *
         * <ul>
         * <li><b>{@link android.util.Log#VERBOSE} = 2</b></li>
         * <li><b>{@link android.util.Log#DEBUG} = 3</b></li>
         * <li><b>{@link android.util.Log#INFO} = 4</b></li>
         * <li><b>{@link android.util.Log#WARN} = 5</b></li>
         * <li><b>{@link android.util.Log#ERROR} = 6</b></li>
         * </ul>
         *
         * </p>
         *
         * @param logLevel log level
         * @return a {@link AdbrixConfig.Builder} instance
         */
        public Builder setLogLevel(int logLevel) {
            // The value is not range-checked here.
            this.logLevel = logLevel;
            return this;
        }

    }

    private AdbrixConfig(AdbrixConfig.Builder builder) {
        // Unset builder fields leave the class defaults: logEnable MAX_VALUE - 1, logLevel 3,
        // collectGoogleAdvertisingId MAX_VALUE.
        if (IntLimits.isNotSentinel(builder.logEnable)) {
            logEnable = builder.logEnable;
        }

        if (IntLimits.isNotSentinel(builder.logLevel)) {
            logLevel = builder.logLevel;
        }

        if (IntLimits.isNotSentinel(builder.collectGoogleAdvertisingId)) {
            collectGoogleAdvertisingId = builder.collectGoogleAdvertisingId;
        }
    }

    /**
     * Serialises with the same keys that AdbrixBridge.init reads, turning the stored ints back
     * into booleans.
     */
    @Override
    public String toString() {
        SafeJSONObject jsonObject = new SafeJSONObject();

        try {
            // Fields that still hold the unset marker are left out of the JSON.
            if (IntLimits.isNotSentinel(logEnable)) {
                jsonObject.put(AdbrixBridge.KEY_INIT_CONFIG_LOG_ENABLE, IntLimits.isMaxInt(logEnable));
            }

            if (IntLimits.isNotSentinel(logLevel)) {
                jsonObject.put(AdbrixBridge.KEY_INIT_CONFIG_LOG_LEVEL, logLevel);
            }

            if (IntLimits.isNotSentinel(collectGoogleAdvertisingId)) {
                jsonObject.put(AdbrixBridge.KEY_INIT_CONFIG_COLLECT_GOOGLE_ADVERTISING_ID, IntLimits.isMaxInt(collectGoogleAdvertisingId));
            }
        } catch (JSONException e) {
            Adbrix.getInstance().getLogger().w("AdbrixConfig", e);
        }

        return jsonObject.toString();
    }
}
