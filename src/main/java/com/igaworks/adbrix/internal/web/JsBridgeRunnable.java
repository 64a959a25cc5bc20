/*
 * Performs one UI action for its JsBridge owner, picked by kind whenever the Runnable is run.
 */
package com.igaworks.adbrix.internal.web;

import android.content.Context;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.igaworks.adbrix.internal.listener.ReviewCompleteListener;

/**
 * Kind 0 asks for an in-app review. Kind 1 and every other kind show a short toast.
 */
public final class JsBridgeRunnable implements Runnable {
    public final int kind;
    public final JsBridge owner;

    public JsBridgeRunnable(JsBridge owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JsBridge jsBridge = this.owner;
        switch (kind) {
            case 0:
                Context applicationContext = jsBridge.activity.getApplicationContext();
                // Falls back to the activity itself when getApplicationContext returns null, so
                // the review manager always gets a context.
                ReviewManager reviewManager = ReviewManagerFactory.create(applicationContext != null ? applicationContext : jsBridge.activity);
                // requestReviewFlow only fetches review info. The listener receives the manager as
                // well, so it can continue the flow with that result.
                reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewCompleteListener(jsBridge, reviewManager));
                return;
            case 1:
                // Kind 1 reports that the picture was saved to the gallery. The default branch
                // reports that it could not be saved, so any unknown kind shows that failure
                // message.
                Toast.makeText(jsBridge.activity, "갤러리에 저장 되었습니다.", Toast.LENGTH_SHORT).show();
                return;
            default:
                Toast.makeText(jsBridge.activity, "사진을 저장할 수 없습니다.", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
