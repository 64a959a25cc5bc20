/*
 * Walks an owner's nodes by re-reading owner.head and each current.next at every step, so nodes
 * appended after it was created are still reached. Until the first next call it sits before the
 * head. If the current node is removed, it steps back to the previous node, or back before the
 * head when there is none.
 */
package com.igaworks.adbrix.internal.collect;

import java.util.Iterator;

public final class ForwardIterator extends RemovalListener implements Iterator {
    public boolean atStart;
    public LinkNode current;
    public final LinkedEntries owner;

    public ForwardIterator(LinkedEntries owner) {
        this.owner = owner;
        this.atStart = true;
    }

    @Override
    public final boolean hasNext() {
        boolean found = false;
        boolean result;
        if(this.atStart) {
            if(this.owner.head != null) {
                found = true;
            }

            return found;
        } else {
            result = found;
            if(this.current != null) {
                result = found;
                if(this.current.next != null) {
                    result = true;
                }
            }

            return result;
        }
    }

    @Override
    public final Object next() {
        if(this.atStart) {
            this.atStart = false;
            this.current = this.owner.head;
        } else {
            LinkNode following;
            if(this.current != null) {
                following = this.current.next;
            } else {
                following = null;
            }

            this.current = following;
        }

        return this.current;
    }

    @Override
    public final void onNodeRemoved(LinkNode removed) {
        LinkNode previous;
        if(removed == this.current) {
            previous = this.current.prev;
            this.current = previous;
            boolean restart;
            // With no previous node, the next call restarts from owner.head, which is the removed
            // node's successor once that node is unlinked.
            if(previous == null) {
                restart = true;
            } else {
                restart = false;
            }

            this.atStart = restart;
        }

    }
}
