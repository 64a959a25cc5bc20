/*
 * Finishes init after the DFN ID step on the advertising-ID path. If the original init callback
 * exists, it marks the controller initialized and then calls it; with no callback, as after
 * enableSdk, nothing happens.
 */
package com.igaworks.adbrix.internal.controller;

import com.igaworks.adbrix.internal.callback.CompleteCallback;
import com.igaworks.adbrix.internal.util.ObjectChecker;

class InitCompleteCallback implements CompleteCallback {

    final FetchDfnCallback fetchDfnCallback;

    public InitCompleteCallback(FetchDfnCallback fetchDfnCallback) {

        this.fetchDfnCallback = fetchDfnCallback;
    }

    @Override
    public void onFinished() {

        if (ObjectChecker.isPresent(fetchDfnCallback.adIdCallback.callback)) {
            fetchDfnCallback.adIdCallback.controller.initialized = true;
            fetchDfnCallback.adIdCallback.callback.onFinished();
        }
    }
}
