package com.igaworks.adbrix.internal.listener;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.igaworks.adbrix.internal.web.JsBridge;

public final class ReviewCompleteListener implements OnCompleteListener {
    public final JsBridge bridge;
    public final ReviewManager reviewHolder;

    public ReviewCompleteListener(JsBridge bridge, ReviewManager reviewHolder) {
        this.bridge = bridge;
        this.reviewHolder = reviewHolder;
    }

    @Override
    public final void onComplete(Task task) {
        JsBridge bridge = this.bridge;
        boolean successful = task.isSuccessful();
        Object result = null;
        if (successful) {
            result = this.reviewHolder.launchReviewFlow(bridge.activity, (ReviewInfo) task.getResult());
            ((Task) result).addOnCompleteListener(new ReviewTimeRecorder(1));
            return;
        }
        Exception exception = task.getException();
        if (exception != null) {
            Log.v("!@#", "review Error: " + exception.getMessage());
        }
    }
}
