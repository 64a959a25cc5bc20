package com.igaworks.adbrix.internal.ranges;

public final class IntRange extends IntProgression {
    /**
     * 1..0 has first greater than last, so it is empty.
     */
    public static final IntRange EMPTY = new IntRange(1, 0, 1);

    public IntRange(int first, int last, int step) {
        super(first, last, step);
    }

    /**
     * Checks only the bounds and ignores step.
     */
    public final boolean contains(int i) {
        return first <= i && i <= last;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds, e.g. 1..0 equals 5..3.
            if (!isEmpty() || !((IntRange) obj).isEmpty()) {
                IntRange intRange = (IntRange) obj;
                return first == intRange.first && last == intRange.last;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Empty ranges all hash to -1 to stay consistent with equals.
        return isEmpty() ? -1 : (first * 31) + last;
    }

    @Override
    public final boolean isEmpty() {
        return first > last;
    }

    @Override
    public final String toString() {
        return first + ".." + last;
    }
}
