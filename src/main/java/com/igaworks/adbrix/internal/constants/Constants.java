/*
 * Declares one shared int flag, set to zero in the static initializer.
 */
package com.igaworks.adbrix.internal.constants;

public abstract class Constants {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        Constants.class.getClassLoader();
    }
}
