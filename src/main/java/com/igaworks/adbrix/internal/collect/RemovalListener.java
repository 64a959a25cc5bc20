/*
 * Receives a node just before its list unlinks it.
 */
package com.igaworks.adbrix.internal.collect;

public abstract class RemovalListener
{
    public abstract void onNodeRemoved(LinkNode removed);
}
