/*
 * Serves both as a completion callback for Play services tasks and as a source of a child view's
 * start and end edges for layout, with kind choosing the behavior of each method. Kind 0 measures
 * horizontally and stores a changed push token. Kind 1 measures vertically and ignores
 * completions. Other kinds measure vertically and pass the task outcome to a continuation held in
 * target. target must be a ViewParams when the edge methods run, and a Continuation2 when
 * onComplete runs with a kind above 1.
 */
package com.igaworks.adbrix.internal.listener;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.igaworks.adbrix.internal.result.BaseTask;
import com.igaworks.adbrix.internal.push.PushSettings;
import com.igaworks.adbrix.internal.coroutines.Continuation2;
import com.igaworks.adbrix.internal.layout.ViewParams;
import com.igaworks.adbrix.internal.layout.MarginParams;
import com.igaworks.adbrix.internal.layout.EdgeOffsetProvider;

public final class TaskResultHandler implements OnCompleteListener, EdgeOffsetProvider {
    public final int kind;
    public final Object target;

    public TaskResultHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    // Edge of the child including its inset bounds and margin.
    @Override // com.igaworks.adbrix.internal.layout.EdgeOffsetProvider
    public final int getEndOffset(View view) {
        switch (this.kind) {
            case 0:
                // The target cast on the next line has no effect beyond throwing when target is
                // null or not a ViewParams.
                MarginParams marginParams = (MarginParams) view.getLayoutParams();
                ((ViewParams) this.target).getClass();
                // Adds the right inset from the params' bounds and the right margin to the view's
                // right edge. For example, right 100, bounds.right 4 and rightMargin 8 give 112.
                return ((MarginParams) view.getLayoutParams()).bounds.right + view.getRight() + marginParams.rightMargin;
            default:
                MarginParams marginParams2 = (MarginParams) view.getLayoutParams();
                ((ViewParams) this.target).getClass();
                return ((MarginParams) view.getLayoutParams()).bounds.bottom + view.getBottom() + marginParams2.bottomMargin;
        }
    }

    @Override // com.igaworks.adbrix.internal.layout.EdgeOffsetProvider
    public final int getStartOffset(View view) {
        switch (this.kind) {
            case 0:
                MarginParams marginParams = (MarginParams) view.getLayoutParams();
                ((ViewParams) this.target).getClass();
                // Subtracts the left inset and left margin from the view's left edge. For example,
                // left 50, bounds.left 4 and leftMargin 8 give 38, so end minus start spans the
                // view plus both insets and both margins.
                return (view.getLeft() - ((MarginParams) view.getLayoutParams()).bounds.left) - marginParams.leftMargin;
            default:
                MarginParams marginParams2 = (MarginParams) view.getLayoutParams();
                ((ViewParams) this.target).getClass();
                return (view.getTop() - ((MarginParams) view.getLayoutParams()).bounds.top) - marginParams2.topMargin;
        }
    }

    @Override // com.google.android.gms.tasks.OnCompleteListener
    public final void onComplete(Task task) {
        switch (this.kind) {
            case 0:
                // A failed token request is ignored, and the stored token stays as it was.
                if (task.isSuccessful()) {
                    PushSettings pushSettings = PushSettings.INSTANCE;
                    String token = (String) task.getResult();
                    // Writes only when the token differs from the stored one. pushToken must be
                    // non-null here or equals throws.
                    if (!pushSettings.pushToken.equals(token)) {
                        pushSettings.pushToken = token;
                        SharedPreferences.Editor edit = pushSettings.prefs.edit();
                        edit.putString("push.token", pushSettings.pushToken);
                        edit.apply();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                return;
            default:
                // The checks run in order: an exception wins, then cancellation, and getResult is
                // read only when neither applies.
                Exception exception = task.getException();
                Object continuation = this.target;
                if (exception != null) {
                    ((Continuation2) continuation).resumeWith(BaseTask.createFailure(exception));
                    return;
                } else if (task.isCanceled()) {
                    ((Continuation2) continuation).cancel(null);
                    return;
                } else {
                    ((Continuation2) continuation).resumeWith(task.getResult());
                    return;
                }
        }
    }
}
