/*
 * Pair holding a name and a value; equality and hashing come from Pair.
 */
package com.igaworks.adbrix.internal.push;

import android.util.Pair;

public final class NameValuePair<F, S> extends Pair<F, S> {
  public NameValuePair(F name, S val) {
    super(name, val);
  }
}
