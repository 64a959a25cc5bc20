/*
 * When the AdIdFetcher step finishes, starts the DFN ID fetch on the AdIdCallback's controller,
 * with InitCompleteCallback to finish init.
 */
package com.igaworks.adbrix.internal.controller;

import com.igaworks.adbrix.internal.callback.StepCallback;

class FetchDfnCallback implements StepCallback {

    final AdIdCallback adIdCallback;

    public FetchDfnCallback(AdIdCallback adIdCallback) {

        this.adIdCallback = adIdCallback;
    }

    @Override
    public void onFinished() {

        DefaultController.runDfnFetch(adIdCallback.controller, new InitCompleteCallback(this));
    }
}
