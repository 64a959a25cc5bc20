package com.igaworks.adbrix.internal.menu;

public interface MenuCallback {
    /**
     * Called on the menu when it closes, with whether all menus are closing.
     */
    void onMenuClosed(OptionsMenu menu, boolean allMenusClosing);

    boolean onSubMenuOpened(OptionsMenu menu);
}
