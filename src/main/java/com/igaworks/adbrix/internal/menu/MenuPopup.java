package com.igaworks.adbrix.internal.menu;

import com.igaworks.adbrix.internal.widget.PopupListView;

public interface MenuPopup {
    /**
     * Controls a menu popup and gives access to its list view.
     */
    void dismiss();

    PopupListView getListView();

    boolean isShowing();

    void show();
}
