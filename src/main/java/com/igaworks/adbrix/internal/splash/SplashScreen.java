/*
 * Tracks a WebActivity's splash views and hides them once at least three seconds have passed since
 * startTime. hideAfterDelay either hides them at once or posts a HideViewsTask to the main looper
 * for the time still left.
 */
package com.igaworks.adbrix.internal.splash;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.igaworks.adbrix.internal.tasks.HideViewsTask;
import com.calvirio.kr.WebActivity;

public final class SplashScreen {
    public WebActivity activity;
    public ImageView logoImage;
    public Button skipButton;
    public ImageView splashImage;
    /**
     * Compared with SystemClock.elapsedRealtime, so it must come from that same clock.
     */
    public long startTime;

    public final void hideAfterDelay() {
        // At 1200 ms after startTime, remaining is 1800 and the task is posted with that delay; at
        // 3500 ms it is -500, and the views are hidden at once.
        long remaining = 3000 - (SystemClock.elapsedRealtime() - this.startTime);
        if (remaining > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new HideViewsTask(this, 12), remaining);
        } else {
            hideViews();
        }
    }

    /**
     * Only acts while the splash image is visible, so repeated calls are harmless.
     */
    public final void hideViews() {
        if (splashImage.getVisibility() == View.VISIBLE) {
            splashImage.setVisibility(View.GONE);
            logoImage.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);
        }
    }
}
