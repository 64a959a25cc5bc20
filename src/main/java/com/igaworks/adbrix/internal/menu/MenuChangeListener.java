package com.igaworks.adbrix.internal.menu;

public interface MenuChangeListener {
    /**
     * Called on the menu whenever it changes.
     */
    void onMenuChanged(OptionsMenu menu);
}
