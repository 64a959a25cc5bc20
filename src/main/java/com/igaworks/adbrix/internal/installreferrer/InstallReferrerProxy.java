package com.igaworks.adbrix.internal.installreferrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side binder proxy that marshals install-referrer calls to a remote service; holds no
 * state beyond the binder it wraps.
 */
public final class InstallReferrerProxy implements GetInstallReferrerService, IInterface {
	public final IBinder binder;

	public InstallReferrerProxy(final IBinder binder) {
		this.binder = binder;
	}

	@Override
	public final IBinder asBinder() {
		return this.binder;
	}

	public final Bundle getInstallReferrer(final Bundle params)
			throws RemoteException {
		final Parcel data = Parcel.obtain();
		// The token must match the descriptor the remote service checks, or the call is rejected.
		data.writeInterfaceToken("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
		// the bundle is always marked as present
		data.writeInt(1);
		params.writeToParcel(data, 0);
		final Parcel reply = Parcel.obtain();
		try {
			// The transaction code (the service's first call) and the parcel layout (token,
			// presence int, bundle) must match what the service reads.
			this.binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
			reply.readException();
		} catch (final RuntimeException | RemoteException e) {
			// Reply is recycled here only on failure; on success it is read below and then
			// recycled.
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}

		Bundle result;
		// A zero int means the service returned no bundle, so null is returned.
		if (reply.readInt() != 0) {
			result = Bundle.CREATOR.createFromParcel(reply);
		} else {
			result = null;
		}

		reply.recycle();
		return result;
	}

}
