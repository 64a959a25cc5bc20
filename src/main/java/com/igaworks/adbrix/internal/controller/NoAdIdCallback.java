/*
 * Handles the init path without Google advertising ID collection. Once the AdIdFetcher step
 * finishes, it starts the DFN ID fetch and passes itself inside SkipAdIdCompleteCallback so the
 * init callback is reached.
 */
package com.igaworks.adbrix.internal.controller;

import com.igaworks.adbrix.internal.callback.FinishCallback;
import com.igaworks.adbrix.internal.callback.StepCallback;

class NoAdIdCallback implements StepCallback {

    final DefaultController controller;
    final FinishCallback callback;

    public NoAdIdCallback(DefaultController defaultController, FinishCallback initCallback) {

        this.controller= defaultController;
        this.callback= initCallback;
    }

    @Override
    public void onFinished() {

        DefaultController.runDfnFetch(controller, new SkipAdIdCompleteCallback(this));
    }
}
