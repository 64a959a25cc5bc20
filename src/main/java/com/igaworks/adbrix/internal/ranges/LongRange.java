/*
 * Closed long interval with step 1. Every empty range counts as equal to every other, and hashing
 * folds each 64-bit bound into the int result.
 */
package com.igaworks.adbrix.internal.ranges;

public final class LongRange extends LongProgression {
    public LongRange(long first, long last) {
        super(first, last);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LongRange) {
            // When both ranges are empty they match whatever their bounds; otherwise both bounds
            // must be identical.
            if (this.first > this.last) {
                LongRange longRange = (LongRange) obj;
                if (longRange.first > longRange.last) {
                    return true;
                }
            }
            LongRange longRange = (LongRange) obj;
            return this.first == longRange.first && this.last == longRange.last;
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        if (this.first <= this.last) {
            // Each bound's high 32 bits are XORed into its low bits, the first is weighted by 31,
            // and the sum is cast to int; e.g. 2..7 gives 31 * 2 + 7 = 69.
            return (int) ((31 * (this.first ^ (this.first >>> 32))) + (this.last ^ (this.last >>> 32)));
        }
        // All empty ranges hash to -1, consistent with equals treating them as one value.
        return -1;
    }

    @Override
    public final String toString() {
        return this.first + ".." + this.last;
    }
}
