/*
 * Consumer applied to AnimatorSet objects. Mode 0 cancels a set only while it runs. Any other mode
 * starts a set only when it is idle. Repeating a call therefore leaves the set unchanged.
 */
package com.igaworks.adbrix.internal.ui;

import android.animation.AnimatorSet;

import java.util.function.Consumer;

public final class AnimatorToggleConsumer implements Consumer {
    public final int mode;

    public AnimatorToggleConsumer(int mode) {
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        AnimatorSet animatorSet = (AnimatorSet) obj;
        switch (mode) {
            case 0:
                if (animatorSet.isRunning()) {
                    animatorSet.cancel();
                    return;
                }
                return;
            default:
                if (animatorSet.isRunning()) {
                    return;
                }
                animatorSet.start();
                return;
        }
    }
}
