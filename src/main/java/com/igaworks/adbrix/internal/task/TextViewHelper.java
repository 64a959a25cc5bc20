/*
 * Wraps a TextView with a ScannerHolder and forwards input filters and all-caps settings to the
 * holder's delegate, cast to ImageBase. loadStyleAttributes reads one boolean from the TEXT_VIEW
 * styleable and passes it on through applyAllCaps.
 */
package com.igaworks.adbrix.internal.task;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import com.igaworks.adbrix.internal.common.ImageBase;
import com.igaworks.adbrix.internal.resource.StyleableAttrs;
import com.igaworks.adbrix.internal.text.ScannerHolder;

public final class TextViewHelper {
    public final ScannerHolder helper;
    public final TextView textView;

    public TextViewHelper(TextView textView) {
        this.textView = textView;
        this.helper = new ScannerHolder(textView);
    }

    public final InputFilter[] filterInputs(InputFilter[] inputFilters) {
        // A delegate that is not an ImageBase throws ClassCastException here.
        return ((ImageBase) helper.delegate).getFilters(inputFilters);
    }

    public final void loadStyleAttributes(AttributeSet attributeSet, int defStyleAttr) {
        Context context = textView.getContext();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.TEXT_VIEW, defStyleAttr, 0);
        boolean flag;
        try {
            // Index 14 is read as true when the attribute is absent.
            flag = obtainStyledAttributes.hasValue(14) ? obtainStyledAttributes.getBoolean(14, true) : true;
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading fails.
            obtainStyledAttributes.recycle();
        }
        applyAllCaps(flag);
    }

    public final void setAllCaps(boolean flag) {
        ((ImageBase) this.helper.delegate).setAllCaps(flag);
    }

    public final void applyAllCaps(boolean flag) {
        ((ImageBase) this.helper.delegate).applyAllCaps(flag);
    }
}
