/*
 * Ends init on the path without advertising-ID collection. After the DFN ID step, it sets
 * initialized on the controller and calls the init callback, but only when that callback is
 * present.
 */
package com.igaworks.adbrix.internal.controller;

import com.igaworks.adbrix.internal.callback.CompleteCallback;
import com.igaworks.adbrix.internal.util.ObjectChecker;

class SkipAdIdCompleteCallback implements CompleteCallback {

    final NoAdIdCallback noAdIdCallback;

    public SkipAdIdCompleteCallback(NoAdIdCallback noAdIdCallback) {

        this.noAdIdCallback = noAdIdCallback;
    }

    @Override
    public void onFinished() {

        if (ObjectChecker.isPresent(noAdIdCallback.callback)) {
            noAdIdCallback.controller.initialized = true;
            noAdIdCallback.callback.onFinished();
        }
    }
}
