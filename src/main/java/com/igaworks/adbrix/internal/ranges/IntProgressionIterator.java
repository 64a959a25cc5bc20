/*
 * Walks an int sequence from a start value toward an end value by a fixed step and yields each
 * value once, ending after the end value. The constructor decides from the step's sign whether the
 * sequence is empty. nextInt then moves a cursor by the step until it equals the end value
 * exactly. At that point it clears hasNext, so one more call throws.
 */
package com.igaworks.adbrix.internal.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntProgressionIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    /**
     * Iteration stops only when the cursor equals this value, so it must be reachable from the
     * start in whole steps.
     */
    public final int finalElement;
    public boolean hasNext;
    public int next;
    public final int step;

    public IntProgressionIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        boolean notEmpty = false;
        // A positive step needs first <= last, and a zero or negative step needs first >= last;
        // e.g. first 5, last 1, step -2 yields 5, 3, 1.
        if (this.step > 0 ? first <= last : first >= last) {
            notEmpty = true;
        }
        this.hasNext = notEmpty;
        // For an empty sequence the cursor sits on the end value, so the first nextInt takes the
        // exhausted branch and throws NoSuchElementException.
        this.next = this.hasNext ? first : this.finalElement;
    }

    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }

    @Override
    public final Object next() {
        return nextBoxed();
    }

    public final Object nextBoxed() {
        return nextInt();
    }

    public final int nextInt() {
        int value = this.next;
        // For 1..3 step 1, calls return 1, 2, then 3 with hasNext cleared; a fourth call throws.
        if (value == this.finalElement) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return value;
    }

    @Override
    public final void remove() {
        throwReadOnly();
        throw null;
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
