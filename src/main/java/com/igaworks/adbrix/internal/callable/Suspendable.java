package com.igaworks.adbrix.internal.callable;

/** Tells whether a callable is a suspend function. */
public interface Suspendable {
    boolean isSuspend();
}
