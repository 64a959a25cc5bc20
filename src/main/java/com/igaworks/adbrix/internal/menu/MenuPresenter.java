package com.igaworks.adbrix.internal.menu;

import android.content.Context;

public interface MenuPresenter {
    /**
     * Each boolean return reports whether the presenter handled the call.
     */
    boolean collapseItemActionView(OptionsMenuItem item);

    boolean expandItemActionView(OptionsMenuItem item);

    boolean flagActionItems();

    /**
     * Gives the presenter the context and menu it will work with.
     */
    void initForMenu(Context context, OptionsMenu menu);

    void onMenuViewChanged();

    boolean onSubMenuSelected(OptionsSubMenu subMenu);

    void setCallback(MenuCallback menuCallback);

    void updateMenuView(OptionsMenu menu, boolean allMenusClosing);
}
