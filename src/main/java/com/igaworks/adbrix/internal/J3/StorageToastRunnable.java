package com.igaworks.adbrix.internal.J3;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewException;
import com.igaworks.adbrix.internal.logging.Logger2;
import com.igaworks.adbrix.internal.review.ReviewManager;
import com.igaworks.adbrix.internal.binding.ReviewCallbackA;
import com.igaworks.adbrix.internal.binding.ReviewCallbackB;
import com.igaworks.adbrix.internal.binding.ReviewService;
import com.igaworks.adbrix.internal.errors.ReviewErrorCodes;
import com.igaworks.adbrix.internal.request.ReviewRequest;

import java.util.HashMap;
import java.util.Locale;

/**
 * Kind 0 asks for an in-app review. Kind 1 and every other kind show a toast with duration 0,
 * Toast.LENGTH_SHORT.
 */
public final class StorageToastRunnable implements Runnable {
    public final int kind;
    public final JsBridge owner;

    public StorageToastRunnable(JsBridge jsBridge, int i) {
        this.kind = i;
        this.owner = jsBridge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        JsBridge jsBridge = this.owner;
        switch (i) {
            case 0:
                Context applicationContext = jsBridge.activity.getApplicationContext();
                // Falls back to the activity when there is no application context.
                ReviewManager reviewManager = new ReviewManager(applicationContext != null ? applicationContext : jsBridge.activity);
                ReviewRequest reviewRequest = new ReviewRequest(reviewManager);
                ReviewManager reviewManager2 = (ReviewManager) reviewRequest.manager;
                Logger2 logger2 = ReviewManager.logger;
                Object[] logArgs = {reviewManager2.packageName};
                logger2.log("requestInAppReview (%s)", logArgs);
                ReviewService reviewService = reviewManager2.service;
                Task task;
                if (reviewService == null) {
                    // Without the Play Store service the request fails at once.
                    if (Log.isLoggable("PlayCore", 6)) {
                        Log.e("PlayCore", Logger2.formatMessage((String) logger2.tag, "Play Store app is either not installed or not the official version", new Object[0]));
                    }
                    Locale locale = Locale.getDefault();
                    Object[] formatArgs = new Object[2];
                    formatArgs[0] = -1;
                    HashMap hashMap = ReviewErrorCodes.messages;
                    String str = "";
                    // The link text is added only when code -1 has a message. Otherwise the
                    // message part stays empty.
                    if (hashMap.containsKey(-1)) {
                        StringBuilder sb = new StringBuilder();
                        sb.append((String) hashMap.get(-1));
                        sb.append(" (https://developer.android.com/reference/com/google/android/play/core/review/model/ReviewErrorCode.html#");
                        sb.append((String) ReviewErrorCodes.codeNames.get(-1));
                        sb.append(")");
                        str = sb.toString();
                    }
                    formatArgs[1] = str;
                    String format = String.format(locale, "Review Error(%d): %s", formatArgs);
                    // The failure is returned as a completed task, so the listener below handles
                    // both paths.
                    task = Tasks.forException(new ReviewException(new Status(-1, format)));
                } else {
                    TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                    // The request runs on the service handler, and the task completes from there
                    // later.
                    reviewService.getHandler().post(new ReviewCallbackB(reviewService, taskCompletionSource, taskCompletionSource, new ReviewCallbackA(reviewManager2, taskCompletionSource, taskCompletionSource)));
                    task = taskCompletionSource.getTask();
                }
                // Attached on both paths, so ReviewCompleteListener also sees the no-service
                // failure.
                task.addOnCompleteListener(new ReviewCompleteListener(jsBridge, reviewRequest));
                return;
            case 1:
                Toast.makeText(jsBridge.activity, "갤러리에 저장 되었습니다.", 0).show();
                return;
            default:
                Toast.makeText(jsBridge.activity, "사진을 저장할 수 없습니다.", 0).show();
                return;
        }
    }
}
