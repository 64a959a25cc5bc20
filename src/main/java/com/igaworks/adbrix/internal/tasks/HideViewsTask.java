/*
 * Wraps SplashScreen.hideViews in a Runnable so it can be posted or scheduled. Target must be a
 * SplashScreen; kind is only stored.
 */
package com.igaworks.adbrix.internal.tasks;

import com.igaworks.adbrix.internal.splash.SplashScreen;

/**
 * Hides the splash views when it runs (kind 12).
 */
public final class HideViewsTask implements Runnable {
    public final Object target;
    public final int kind;

    public HideViewsTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ((SplashScreen) target).hideViews();
    }
}
