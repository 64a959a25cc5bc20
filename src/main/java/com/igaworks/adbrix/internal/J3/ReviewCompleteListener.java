package com.igaworks.adbrix.internal.J3;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.igaworks.adbrix.internal.review.ReviewData;
import com.igaworks.adbrix.internal.review.ReviewDataImpl;
import com.igaworks.adbrix.internal.review.ReviewResultReceiver;
import com.igaworks.adbrix.internal.task.BaseRequest;

public final class ReviewCompleteListener implements OnCompleteListener {
    public final JsBridge bridge;
    public final BaseRequest reviewHolder;

    public ReviewCompleteListener(JsBridge bridge, BaseRequest reviewHolder) {
        this.bridge = bridge;
        this.reviewHolder = reviewHolder;
    }

    @Override
    public final void onComplete(Task task) {
        JsBridge bridge = this.bridge;
        boolean successful = task.isSuccessful();
        Object result = null;
        if (successful) {
            ReviewData reviewData = (ReviewData) task.getResult();
            BaseRequest baseRequest = this.reviewHolder;
            if (((ReviewDataImpl) reviewData).noOp) {
                result = Tasks.forResult(null);
            } else {
                Activity activity = bridge.activity;
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", ((ReviewDataImpl) reviewData).confirmationIntent);
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
                intent.putExtra("result_receiver", new ReviewResultReceiver((Handler) baseRequest.handler, taskCompletionSource));
                activity.startActivity(intent);
                result = taskCompletionSource.getTask();
            }
            ((Task) result).addOnCompleteListener(new DispatchCallback(1));
            return;
        }
        Exception exception = task.getException();
        if (exception != null) {
            Log.v("!@#", "review Error: " + exception.getMessage());
        }
    }
}
