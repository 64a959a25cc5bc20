/*
 * A BaseQueue subclass that only passes 10 to its superclass constructor.
 */
package com.google.android.gms.internal.base;

import com.igaworks.adbrix.internal.queue.BaseQueue;

public final class zam extends BaseQueue {
	public zam() {
		super(10);
	}
}
