/*
 * Registers a broadcast receiver through one of two Context.registerReceiver overloads. If
 * zan.zaa() returns true, the overload that takes an int flags argument is used. Otherwise the
 * plain two-argument overload is used.
 */
package com.google.android.gms.internal.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;
import com.igaworks.adbrix.internal.registrar.BaseRegistrar;

public final class zao extends BaseRegistrar {
	@ResultIgnorabilityUnspecified
	@Deprecated
	public static Intent zaa(Context context, BroadcastReceiver receiver,
												IntentFilter filter) {
		// zan.zaa() is called twice. The flags value is 2 when the second call returns true and 0
		// when it returns false. The result is whatever the chosen registerReceiver call returns.
		return com.google.android.gms.internal.base.zan.zaa() ? context.registerReceiver(receiver, filter,
				true != com.google.android.gms.internal.base.zan.zaa() ? 0 : 2) : context.registerReceiver(receiver,
				filter);
	}
}
