/*
 * Abstract Binder base implementing the referrer interface, holding only a transaction id
 * constant.
 */
package com.igaworks.adbrix.internal.installreferrer;

import android.os.Binder;
import android.os.IInterface;

public abstract class InstallReferrerStub extends Binder  implements GetInstallReferrerService, IInterface{
	
	public static final int transactionId = 0x0;

}
