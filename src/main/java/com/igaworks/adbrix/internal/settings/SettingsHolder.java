/*
 * Offers one shared instance whose getCode forwards to a static settings lookup.
 */
package com.igaworks.adbrix.internal.settings;

import com.igaworks.adbrix.internal.config.AdbrixSettings;

public final class SettingsHolder {
    public static final SettingsHolder INSTANCE = new SettingsHolder();

    public final int getCode() {
        return AdbrixSettings.getCode();
    }
}
