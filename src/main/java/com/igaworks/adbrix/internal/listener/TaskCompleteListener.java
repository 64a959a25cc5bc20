/*
 * Used as a completion listener on Google Play services tasks: when a task ends it writes one
 * debug log line naming its target, its kind and whether it succeeded.
 */
package com.igaworks.adbrix.internal.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs how an asynchronous task ended; kind 1 is a push topic (un)subscription.
 */
public final class TaskCompleteListener implements OnCompleteListener {
    public final int kind;
    public final Object target;

    public TaskCompleteListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onComplete(Task task) {
        // The exception of a failed task is not logged.
        Log.d("TaskCompleteListener", this.target + " (" + this.kind + "): " + (task.isSuccessful() ? "done" : "failed"));
    }
}
