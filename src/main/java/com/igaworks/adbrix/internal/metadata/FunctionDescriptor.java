package com.igaworks.adbrix.internal.metadata;

import com.igaworks.adbrix.internal.callable.Suspendable;

/**
 * Describes function modifiers; isSuspend also satisfies Suspendable.
 */
public interface FunctionDescriptor extends kotlin.reflect.KCallable, Suspendable {
    @Override
    boolean isSuspend();
    boolean isInline();
    boolean isOperator();
    boolean isInfix();
    boolean isExternal();
}
