/*
 * Fixes the walk's start, end and direction at creation; any direction other than FORWARD walks
 * through prev links.
 */
package com.igaworks.adbrix.internal.collect;

public final class DirectedIterator extends BaseIterator {
    public static final int FORWARD = 0;
    public final int direction;

    public DirectedIterator(LinkNode head, LinkNode tail, int direction) {
        this.direction = direction;
        this.end = tail;
        this.upcoming = head;
    }
}
