/*
 * Adds a HashMap from key to node so lookups skip the linear scan, while the inherited linked list
 * keeps insertion order.
 */
package com.igaworks.adbrix.internal.collect;

import java.util.HashMap;

public final class OrderedMap extends LinkedEntries {
    public final HashMap index = new HashMap();

    @Override
    public final LinkNode findNode(Object key) {
        return (LinkNode)index.get(key);
    }

    // Keeps an existing value; otherwise appends a new node and returns null.
    public final Object put(Object key, Object value) {
        LinkNode node = this.findNode(key);
        if (node != null) {
            return node.value;
        } else {
            node = new LinkNode(key, value);
            ++size;
            if (super.tail == null) {
                super.head = node;
                super.tail = node;
            } else {
                node.prev = super.tail;
                super.tail.next = node;
                super.tail = node;
            }

            // The index entry is added together with the node, because findNode now consults only
            // the index.
            index.put(key, node);
            return null;
        }
    }

    @Override
    public final Object remove(Object key) {
        // super.remove finds the node through this index, so the key may leave the index only
        // afterwards.
        Object value = super.remove(key);
        this.index.remove(key);
        return value;
    }
}
