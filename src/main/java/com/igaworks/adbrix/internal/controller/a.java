package com.igaworks.adbrix.internal.controller;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class a implements Runnable {
	public final int a;
	public final Object c;
	public final Object b;

	public a(int kind, Object first, Object second) {
		this.a = kind;
		this.c = first;
		this.b = second;
	}

	@Override
	public final void run() {
		int kind = this.a;
		Object second = this.b;
		Object first = this.c;
		// The kind code selects the call: 0 and 1 go to ComponentRuntime, and any other value goes
		// to EventBus. The casts must match the types passed to the constructor.
		switch (kind) {
			case 0:
				ComponentRuntime.b((OptionalProvider) first, (Provider) second);
				return;
			case 1:
				ComponentRuntime.d((LazySet) first, (Provider) second);
				return;
			default:
				EventBus.a((Map.Entry) first, (Event) second);
		}
	}
}
