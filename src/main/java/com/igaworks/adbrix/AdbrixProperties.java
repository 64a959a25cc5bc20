package com.igaworks.adbrix;

/**
 * <p>
 * Adbrix properties
 * </p>
 *
 */
public final class AdbrixProperties {
    /**
     * App key which set by user.
     */
    public static String getApplicationKey() {
        // Read from the Adbrix instance on every call; nothing is cached here.
        return Adbrix.getInstance().getAppKey();
    }

    /**
     * get registered deep link listener.
     *
     * @return registered deep link listener
     */
    public static AdbrixDeferredDeepLinkListener getDeferredDeepLinkListener() {
        return Adbrix.getInstance().getDeferredDeepLinkListener();
    }

    /**
     * Version of current Adbrix SDK
     */
    public static String getSdkVersion() {
        // Fixed at build time, unlike the other properties, which come from the Adbrix instance.
        return "3.0.10";
    }

    /**
     * Secret key which set by user.
     */
    public static String getSecretKey() {
        return Adbrix.getInstance().getSecretKey();
    }

    /**
     * <p>
     * Depending on the property value, the application will ask Google for advertising id.
     * </p>
     *
     * @return advertising id usage flag
     */
    public static boolean isCollectGoogleAdvertisingId() {
        return Adbrix.getInstance().isCollectGoogleAdvertisingId();
    }

    /**
     * <p>
     * Depending on the property value, the application will launch deferred deep link(s) automatically.
     * </p>
     *
     * @return deferred deep link block flag
     */
    public static boolean isDeferredDeepLinkLaunchBlocked() {
        // When this is true, deferred deep links are not launched automatically.
        return Adbrix.getInstance().isDeferredDeepLinkLaunchBlocked();
    }
}
