/*
 * Readable property description that also exposes its setter descriptor.
 */
package com.igaworks.adbrix.internal.metadata;

public interface PropertyDescriptor extends PropertyGetter, PropertyFlags {
    FunctionSetterDescriptor getSetter();
}
