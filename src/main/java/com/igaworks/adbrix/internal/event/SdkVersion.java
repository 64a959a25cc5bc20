/*
 * Holds the SDK version string, set once in a static initializer.
 */
package com.igaworks.adbrix.internal.event;

public abstract class SdkVersion {
    public static String version;

    static {
        version = "6.0.0";
    }
}
