/*
 * Closed int interval built on the Kotlin library's IntProgression. Membership checks only the
 * bounds, and every empty range compares equal and hashes to -1.
 */
package com.igaworks.adbrix.internal.ranges;

import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
    /**
     * First is greater than last, so isEmpty reports true.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    /**
     * The step is ignored, so for a range with step 2, contains still accepts values between the
     * listed elements.
     */
    public final boolean contains(int value) {
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Two empty ranges are equal whatever their bounds, e.g. 5..2 equals 1..0; otherwise
            // both bounds must match.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                return getFirst() == intRange.getFirst() && getLast() == intRange.getLast();
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Example: 2..7 hashes to 2 * 31 + 7 = 69.
        return isEmpty() ? -1 : (getFirst() * 31) + getLast();
    }

    @Override
    public final boolean isEmpty() {
        return getFirst() > getLast();
    }

    @Override
    public final String toString() {
        return getFirst() + ".." + getLast();
    }
}
