/*
 * Receives the Google advertising ID result during init, stores it on the controller, then runs
 * the controller's AdIdFetcher and hands the rest of the chain to FetchDfnCallback, which carries
 * this object's callback and controller.
 */
package com.igaworks.adbrix.internal.controller;

import com.igaworks.adbrix.internal.callback.FinishCallback;
import com.igaworks.adbrix.internal.callback.IdCallback;

class AdIdCallback implements IdCallback {

    final FinishCallback callback;
    final DefaultController controller;

    public AdIdCallback(DefaultController defaultController, FinishCallback initCallback) {
        this.controller = defaultController;
        this.callback = initCallback;
    }

    @Override
    public void onResult(String adId, boolean isOptOut) {
        DefaultController.updateAdid(controller, adId, isOptOut);

        // ADID가 패치되면, DFN ID 요청을 수행
        DefaultController.getAdIdFetcher(controller).fetch(new FetchDfnCallback(this));
    }
}
