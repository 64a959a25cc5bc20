package com.igaworks.adbrix.internal.callback;

/** Told when the install referrer fetch has finished, whatever its outcome. */
public interface InstallReferrerCallback {
    /**
     * Takes no outcome, so success and failure look the same here.
     */
    void onFinished();
}
