package io.zalvitra.message.csap;

import android.app.NotificationManager;

/**
 * Zalvitra's configuration, read by configure: an API key (none: the key then comes from
 * ServiceKeyProvider) and the push and in-app settings it stores for the push side.
 */
public class ZalvitraConfig {

    public static class Builder {
        /**
         * This is static, so one key holds for the whole process, not one per builder.
         */
        public static String apiKey;
    }

    public static class Settings {
        /**
         * By default, deep links are handled and importance is the default. The other fields start
         * as false, null or zero.
         */
        public boolean handlePushDeepLinks = true;
        public boolean pushMoveActivityEnabled;
        public String pushMoveActivityClassName;
        public String smallNotificationIcon;
        public int inAppMessageMarginTop;
        public int inAppMessageMarginBottom;
        public int pushImportance = NotificationManager.IMPORTANCE_DEFAULT;
    }

    /**
     * One shared settings object. Only the reference is final; its fields can still be written.
     */
    public static final Settings settings = new Settings();
}
