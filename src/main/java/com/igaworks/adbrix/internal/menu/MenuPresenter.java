/*
 * Contract for an object that presents a menu builder's items. It is set up with a context and
 * menu, reports through a MenuCallback, and handles action-view expansion, submenu selection,
 * action-item flagging and view refreshes.
 */
package com.igaworks.adbrix.internal.menu;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.SubMenuBuilder;

import android.content.Context;

public interface MenuPresenter {
    boolean collapseItemActionView(MenuItemImpl item);

    boolean expandItemActionView(MenuItemImpl item);

    boolean flagActionItems();

    void initForMenu(Context context, MenuBuilder menu);

    void onMenuViewChanged();

    boolean onSubMenuSelected(SubMenuBuilder subMenu);

    void setCallback(MenuCallback menuCallback);

    void updateMenuView(MenuBuilder menu, boolean allMenusClosing);
}
