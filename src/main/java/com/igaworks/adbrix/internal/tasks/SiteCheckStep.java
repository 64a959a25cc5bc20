package com.igaworks.adbrix.internal.tasks;

import android.view.View;

import com.calvirio.kr.IntroActivity;
import com.calvirio.kr.SiteInitThread;

/**
 * The site bundle check's steps on the UI thread: kind 15 shows the progress title while the check
 * runs, kind 16 goes on with the start after a successful check.
 */
public final class SiteCheckStep implements Runnable {
    public final Object target;
    public final int kind;

    public SiteCheckStep(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any kind other than 15 takes target as a SiteInitThread, not the activity. Both branches
        // touch views, so this must run on the UI thread.
        if (kind == 15) {
            ((IntroActivity) target).txtProgressTitle.setVisibility(View.VISIBLE);
        } else {
            ((SiteInitThread) target).activity.startActivity();
        }
    }
}
