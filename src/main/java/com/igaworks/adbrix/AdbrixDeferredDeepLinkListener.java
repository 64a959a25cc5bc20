/*
 * Callback receiving a context and the delivered deferred deep link.
 */
package com.igaworks.adbrix;

import android.content.Context;

public interface AdbrixDeferredDeepLinkListener {
    void onDeferredDeepLinkReceived(Context context, AdbrixDeepLink result);
}
