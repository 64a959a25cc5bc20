/*
 * Implemented by a view that shows one menu item and holds it.
 */
package com.igaworks.adbrix.internal.menu;

import androidx.appcompat.view.menu.MenuItemImpl;

public interface MenuItemView {
    MenuItemImpl getItemData();

    void setItemData(MenuItemImpl item);
}
