package com.igaworks.adbrix.internal.J3;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.igaworks.adbrix.internal.data.PreferenceProvider;
import com.calvirio.kr.App;

// One class serving several callback kinds; the kind selects the behaviour.
public final class DispatchCallback implements OnCompleteListener {
    /**
     * The kind is fixed at construction. Each interface method handles only its own kinds and
     * sends every other value to its default branch, so a kind must match the method it is used
     * through.
     */
    public final int kind;

    public DispatchCallback(int i) {
        this.kind = i;
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public void onComplete(Task task) {
        // Records the time whether or not the task succeeded.
        PreferenceProvider.getPreferences(App.getApp()).edit().putLong("last_review_time", System.currentTimeMillis()).apply();
    }
}
