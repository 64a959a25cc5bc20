package com.igaworks.adbrix.internal.menu;

public interface MenuItemView {
    /**
     * Gets and sets the menu item this view shows.
     */
    OptionsMenuItem getItemData();

    void setItemData(OptionsMenuItem item);
}
