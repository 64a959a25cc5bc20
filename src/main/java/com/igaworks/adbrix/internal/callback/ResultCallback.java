/*
 * Receives either a result object on success or a throwable on failure.
 */
package com.igaworks.adbrix.internal.callback;

public interface ResultCallback {

    void onSuccess(Object result);

    void onFailure(Throwable t);
}
