/*
 * Keeps entries in a doubly linked list with head, tail and size. Every iterator it hands out is
 * tracked in a weak map, so removal can adjust those iterators without keeping them alive. Lookup
 * here is a linear scan by key; subclasses can override findNode, and remove relies on it. equals,
 * hashCode and toString all walk the list through iterator(), so each call to them also registers
 * a new iterator.
 */
package com.igaworks.adbrix.internal.collect;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedEntries implements Iterable {
    public LinkNode head;
    /**
     * Only the keys matter here; the Boolean values are placeholders.
     */
    public final WeakHashMap iterators = new WeakHashMap();
    public LinkNode tail;
    public int size = 0;

    public LinkNode findNode(Object key) {
        for(LinkNode node = this.head; node != null; node = node.next) {
            // A null key is never found, because the stored key's equals is called with it.
            if(node.getKey().equals(key)) {
                return node;
            }
        }

        return null;
    }

    @Override
    public final boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof LinkedEntries)) {
            return false;
        } else {
            LinkedEntries entries = (LinkedEntries)other;
            // Lists are equal only with the same size and pairwise-equal entries in the same
            // order; the same entries in another order are unequal.
            if(this.size != entries.size) {
                return false;
            } else {
                Iterator iterator = this.iterator();
                Iterator otherIterator = entries.iterator();

                while(true) {
                    if(!iterator.hasNext() || !otherIterator.hasNext()) {
                        boolean result;
                        if(!iterator.hasNext() && !otherIterator.hasNext()) {
                            result = true;
                        } else {
                            result = false;
                        }

                        return result;
                    }

                    Map.Entry entry = (Map.Entry)iterator.next();
                    Object otherEntry = otherIterator.next();
                    if(entry == null && otherEntry != null || entry != null && !entry.equals(otherEntry)) {
                        return false;
                    }
                }
            }
        }
    }

    @Override
    public final int hashCode() {
        int hash = 0;
        Iterator iterator = this.iterator();

        int result;
        // Sums the entry hashes, so the result ignores order while equal lists still get equal
        // sums; for example, entries hashing to 3 and 5 give 8.
        for(result = hash; iterator.hasNext(); result = hash) {
            Object entry = iterator.next();
            hash += ((Map.Entry)entry).hashCode();
        }

        return result;
    }

    @Override
    public final Iterator iterator() {
        DirectedIterator iterator = new DirectedIterator(this.head, this.tail, DirectedIterator.FORWARD);
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    public Object remove(Object key) {
        LinkNode node = this.findNode(key);
        Object value;
        if(node == null) {
            value = null;
        } else {
            --this.size;
            // Let live iterators step past the node before it is unlinked.
            if(!this.iterators.isEmpty()) {
                Iterator listeners = this.iterators.keySet().iterator();

                while(listeners.hasNext()) {
                    ((RemovalListener)listeners.next()).onNodeRemoved(node);
                }
            }

            // Splicing waits until the listeners have run, because they read node.next and
            // node.prev to move their markers; a missing prev or next means the node was the head
            // or the tail.
            if(node.prev != null) {
                node.prev.next = node.next;
            } else {
                this.head = node.next;
            }

            if(node.next != null) {
                node.next.prev = node.prev;
            } else {
                this.tail = node.prev;
            }

            // Clearing the links detaches the removed node so that it no longer points into the
            // list.
            node.next = null;
            node.prev = null;
            value = node.getValue();
        }

        return value;
    }

    @Override
    public final String toString() {
        // Produces, for example, [a=1, b=2], or [] when the list is empty.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator iterator = this.iterator();

        while(iterator.hasNext()) {
            builder.append(((Map.Entry)iterator.next()).toString());
            if(iterator.hasNext()) {
                builder.append(", ");
            }
        }

        builder.append("]");
        return builder.toString();
    }
}
