/*
 * Walks a chain of LinkNodes from the upcoming node toward the end node, stepping through next
 * links when direction is FORWARD and prev links otherwise. LinkedEntries.remove calls
 * onNodeRemoved before it unlinks a node, so both markers can still read that node's links and
 * move past it, and hasNext and next then carry on from the adjusted markers.
 */
package com.igaworks.adbrix.internal.collect;

import java.util.Iterator;

public abstract class BaseIterator extends RemovalListener implements Iterator {
    public LinkNode end;
    public LinkNode upcoming;

    @Override
    public final boolean hasNext() {
        return this.upcoming != null;
    }

    @Override
    public final Object next() {
        LinkNode result = this.upcoming;
        LinkNode following;
        // Once the end node has been returned, or when no end is set, upcoming becomes null and
        // hasNext turns false; next on an exhausted iterator returns null rather than throwing.
        if (result != this.end && this.end != null) {
            if (((DirectedIterator) this).direction == DirectedIterator.FORWARD) {
                following = result.next;
            } else {
                following = result.prev;
            }
        } else {
            following = null;
        }

        this.upcoming = following;
        return result;
    }

    // Moves the end and upcoming markers off a node that is being unlinked.
    @Override
    public final void onNodeRemoved(LinkNode removed) {
        LinkNode moved;
        if (this.end == removed && removed == this.upcoming) {
            upcoming = null;
            this.end = null;
        }

        if (this.end == removed) {
            if (((DirectedIterator) this).direction == DirectedIterator.FORWARD) {
                moved = this.end.prev;
            } else {
                moved = this.end.next;
            }

            this.end = moved;
        }

        if (this.upcoming == removed) {
            LinkNode replacement = null;
            if (this.upcoming != this.end && this.end != null) {
                if (((DirectedIterator) this).direction == DirectedIterator.FORWARD) {
                    moved = this.upcoming.next;
                } else {
                    moved = this.upcoming.prev;
                }

                replacement = moved;
            }

            this.upcoming = replacement;
        }

    }
}
