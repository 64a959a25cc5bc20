/*
 * Exposes a declaration's annotations as an untyped List.
 */
package com.igaworks.adbrix.internal.metadata;

import java.util.List;

public interface Annotated {
    List getAnnotations();
}
