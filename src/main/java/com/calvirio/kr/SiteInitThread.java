package com.calvirio.kr;

import com.igaworks.adbrix.internal.tasks.SiteCheckStep;

public final class SiteInitThread extends Thread {
    public SiteInitThread(IntroActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 사이트 번들 초기화에 성공하면 UI 스레드에서 다음 작업 수행
        if (this.activity.initSiteBundle()) {
            // initSiteBundle runs on this background thread. Only on success is the follow-up
            // posted to the UI thread through layoutPatch, and on failure nothing is posted.
            this.activity.layoutPatch.post(new SiteCheckStep(this, 16));
        }
    }

    public final IntroActivity activity;
}
