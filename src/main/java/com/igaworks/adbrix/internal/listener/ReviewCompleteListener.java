/*
 * Handles the task that requests in-app review info. On success it starts the review flow on the
 * bridge's activity. On failure it only logs the exception message, when there is one.
 */
package com.igaworks.adbrix.internal.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.igaworks.adbrix.internal.web.JsBridge;

public final class ReviewCompleteListener implements OnCompleteListener {
    public final JsBridge bridge;
    public final ReviewManager reviewManager;

    public ReviewCompleteListener(JsBridge bridge, ReviewManager reviewManager) {
        this.bridge = bridge;
        this.reviewManager = reviewManager;
    }

    @Override
    public final void onComplete(Task task) {
        if (task.isSuccessful()) {
            // launchReviewFlow needs the ReviewInfo carried by the finished task. The flow's own
            // completion goes to a ReviewTimeRecorder built with 1.
            this.reviewManager.launchReviewFlow(bridge.activity, (ReviewInfo) task.getResult()).addOnCompleteListener(new ReviewTimeRecorder(1));
            return;
        }
        Exception exception = task.getException();
        // A failed task may carry no exception, so the message is logged only when one is present.
        if (exception != null) {
            Log.v("!@#", "review Error: " + exception.getMessage());
        }
    }
}
