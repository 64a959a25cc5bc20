/*
 * Runnable that holds a kind number and two untyped arguments. When run, it casts the arguments
 * and forwards them to one of three static calls chosen by kind. Kind 0 and kind 1 each have their
 * own call; every other value uses the EventBus call.
 */
package com.igaworks.adbrix.internal.controller;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

public final class ComponentRunnable implements Runnable {
	public final int kind;
	public final Object first;
	public final Object second;

	public ComponentRunnable(int kind, Object first, Object second) {
		this.kind = kind;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void run() {
		// The arguments are cast to the types expected for each kind, so arguments of any other
		// type cause a ClassCastException when run() executes.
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
