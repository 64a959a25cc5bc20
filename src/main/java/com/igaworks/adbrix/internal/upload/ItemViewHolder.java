/*
 * Groups the views of one item: its root, two images and a check box.
 */
package com.igaworks.adbrix.internal.upload;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public final class ItemViewHolder
{
    public ImageView badge;
    public View root;
    public ImageView thumbnail;
    public CheckBox checkBox;
}
