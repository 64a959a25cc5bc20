package com.igaworks.adbrix.internal.listener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.calvirio.kr.App;

// Completion of the in-app review flow (kind 1): records when the review was last asked for.
public final class ReviewTimeRecorder implements OnCompleteListener {
    public final int kind;

    /**
     * onComplete writes the same key whatever kind holds.
     */
    public ReviewTimeRecorder(int kind) {
        this.kind = kind;
    }

    /**
     * Writes through the app context, so it does not need the activity that launched the flow.
     */
    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        // Records the time whether or not the task succeeded.
        PreferenceProvider.getPreferences(App.getApp()).edit().putLong("last_review_time", System.currentTimeMillis()).apply();
    }
}
