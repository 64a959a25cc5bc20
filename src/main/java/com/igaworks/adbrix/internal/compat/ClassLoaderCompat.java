/*
 * Creates a DelegateLastClassLoader over a dex path and a parent loader, which looks in its own
 * path before asking the parent; noOp has an empty body.
 */
package com.igaworks.adbrix.internal.compat;

import dalvik.system.DelegateLastClassLoader;

public abstract class ClassLoaderCompat
{
    public static DelegateLastClassLoader createLoader(String dexPath, ClassLoader classLoader)
    {
        return new DelegateLastClassLoader(
                dexPath,
                classLoader);
    }
    public static void noOp()
    {
    }
}
