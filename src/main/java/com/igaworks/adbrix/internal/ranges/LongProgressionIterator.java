/*
 * Walks a long sequence from a start value toward an end value by a fixed step, returning each
 * value boxed as a Long. The constructor settles emptiness from the step's sign. The cursor stops
 * only on an exact match with the end value, after which further calls throw.
 */
package com.igaworks.adbrix.internal.ranges;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class LongProgressionIterator implements Iterator, kotlin.jvm.internal.markers.KMappedMarker {
    public boolean hasNext;
    public long next;
    public final long step;
    public final long last;

    public LongProgressionIterator(long first, long last, long step) {
        this.step = step;
        this.last = last;
        boolean notEmpty = false;
        // A positive step needs first <= last, and a zero or negative step needs first >= last.
        if (this.step > 0 ? first <= last : first >= last) {
            notEmpty = true;
        }
        this.hasNext = notEmpty;
        // When empty, the cursor sits on the end value so the first call takes the exhausted
        // branch and throws.
        this.next = this.hasNext ? first : this.last;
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
        long value = this.next;
        // The end value is returned once and hasNext is cleared; e.g. 4..6 step 1 yields 4, 5, 6,
        // and a fourth call throws NoSuchElementException.
        if (value == this.last) {
            if (this.hasNext) {
                this.hasNext = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = this.step + value;
        }
        return Long.valueOf(value);
    }

    @Override
    public final void remove() {
        // Removal always fails with UnsupportedOperationException because these sequences are
        // read-only.
        throwReadOnly();
        throw null;
    }

    public final void throwReadOnly() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
