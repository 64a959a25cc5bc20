/*
 * Single-method listener given the menu builder whose contents changed.
 */
package com.igaworks.adbrix.internal.menu;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuChangeListener {
    void onMenuChanged(MenuBuilder menu);
}
