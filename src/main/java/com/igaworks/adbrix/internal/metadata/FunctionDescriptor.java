package com.igaworks.adbrix.internal.metadata;

/**
 * Describes function modifiers; isSuspend is KCallable's.
 */
public interface FunctionDescriptor extends kotlin.reflect.KCallable {
    @Override
    boolean isSuspend();
    boolean isInline();
    boolean isOperator();
    boolean isInfix();
    boolean isExternal();
}
