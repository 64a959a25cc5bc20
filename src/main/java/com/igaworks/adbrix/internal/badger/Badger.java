package com.igaworks.adbrix.internal.badger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * Sets the app's badge on the launchers it names.
 */
public interface Badger {
    /**
     * A raw List; it is searched with contains() against the launcher's package name.
     */
    List getLauncherPackages();

    void setBadgeCount(Context context, ComponentName componentName);
}
