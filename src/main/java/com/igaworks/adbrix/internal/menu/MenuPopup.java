/*
 * Minimal popup contract: show, dismiss, query visibility and expose its ListView.
 */
package com.igaworks.adbrix.internal.menu;

import android.widget.ListView;

public interface MenuPopup {
    void dismiss();

    ListView getListView();

    boolean isShowing();

    void show();
}
