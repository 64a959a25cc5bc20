/*
 * Base for long sequences whose step is fixed at 1, with iteration handed to
 * LongProgressionIterator over the stored bounds.
 */
package com.igaworks.adbrix.internal.ranges;

import java.util.Iterator;

public abstract class LongProgression implements Iterable, kotlin.jvm.internal.markers.KMappedMarker {
    public final long first;
    public final long last;
    public final long step;

    public LongProgression(long first, long last) {
        this.first = first;
        // Aligns the last element to the step of 1
        if (first < last) {
            // Every remainder modulo 1 is 0, so diff is always 0 and last stays as passed; e.g.
            // first 3, last 10 keeps last 10.
            long lastMod = last % 1L;
            long lastRem = lastMod < 0L ? lastMod + 1L : lastMod;
            long firstMod = first % 1L;
            long diff = (lastRem - (firstMod < 0L ? firstMod + 1L : firstMod)) % 1L;
            last -= diff < 0L ? diff + 1L : diff;
        }
        this.last = last;
        this.step = 1L;
    }

    @Override
    public final Iterator iterator() {
        // Each call builds a fresh iterator, so the same range can be looped over more than once.
        return new LongProgressionIterator(this.first, this.last, this.step);
    }
}
