/*
 * Drives Adbrix sessions from the activity lifecycle: each resume starts a session and each pause
 * ends one. Both create and resume try to enable debug mode from the activity's intent. The intent
 * seen at creation is kept until the next pause.
 */
package com.igaworks.adbrix;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.igaworks.adbrix.internal.util.ObjectChecker;

public class AdbrixActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "AdbrixActivityLifecycleCallbacks";
    /**
     * Set in onActivityCreated and cleared in onActivityPaused. Only the first resume after a
     * creation passes an intent to startSession.
     */
    private Intent intentWhenOnCreate;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Adbrix.getInstance().activateDebugMode(activity);
        intentWhenOnCreate = activity.getIntent();
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        Adbrix.getInstance().getLogger().d(TAG, "onActivityResumed");
        Adbrix.getInstance().getLogger().i(TAG, "session - Start Observing Session");
        Adbrix.getInstance().activateDebugMode(activity);

        if (ObjectChecker.isNotNull(this.intentWhenOnCreate)) {
            Adbrix.getInstance().startSession(activity, intentWhenOnCreate);
        } else {
            Adbrix.getInstance().startSession(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adbrix.getInstance().getLogger().d(TAG, "onActivityPaused");
        Adbrix.getInstance().endSession(activity);
        // Clearing here means a later resume without a new creation, such as returning to the
        // activity, starts a session without the old launch intent.
        this.intentWhenOnCreate = null;
        Adbrix.getInstance().getLogger().i(TAG, "session - Stop Observing Session");
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
