/*
 * Receives notice when a menu closes or a submenu opens.
 */
package com.igaworks.adbrix.internal.menu;

import androidx.appcompat.view.menu.MenuBuilder;

public interface MenuCallback {
    void onMenuClosed(MenuBuilder menu, boolean allMenusClosing);

    boolean onSubMenuOpened(MenuBuilder menu);
}
