/*
 * Binder marker interface, declaring no methods, shared by the proxy and stub.
 */
package com.igaworks.adbrix.internal.installreferrer;

import android.os.IInterface;

public interface GetInstallReferrerService extends IInterface {
}
