package com.igaworks.adbrix.internal.ranges;

/** Ints from first to last; IntRange, its only kind, steps by one and overrides isEmpty. */
public abstract class IntProgression {
    public final int first;
    public final int last;

    public IntProgression(int first, int last, int step) {
        this.first = first;
        this.last = last;
    }

    public abstract boolean isEmpty();
}
