/*
 * Holds one key and value as an immutable map entry, plus the next and prev links that the owning
 * list rewrites as nodes are added or removed.
 */
package com.igaworks.adbrix.internal.collect;

import java.util.Map;

public final class LinkNode implements Map.Entry {

    public LinkNode next;
    public LinkNode prev;
    public final Object key;
    public final Object value;

    public LinkNode(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        boolean result = true;
        if (other == this) {
            return true;
        } else if (!(other instanceof LinkNode)) {
            return false;
        } else {
            LinkNode node = (LinkNode)other;
            // Two entries match on equal key and equal value; key and value must be non-null here
            // and in hashCode, since their own methods are called.
            if (!key.equals(node.key) || !value.equals(node.value)) {
                result = false;
            }

            return result;
        }
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        return key.hashCode() ^ value.hashCode();
    }

    @Override
    public final Object setValue(Object newValue) {
        // Values are fixed at construction, so changing one means removing the key and adding a
        // new node.
        throw new UnsupportedOperationException("An entry modification is not supported");
    }

    @Override
    public final String toString() {
        return key + "=" + value;
    }
}
