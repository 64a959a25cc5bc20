/*
 * Holds two separate tools that share fields, and the constructor decides which one works. Built
 * from a BitMatrix, checkPatternAt takes five alternating set and unset runs found on one row and
 * recounts them vertically, horizontally and diagonally to confirm a 1:1:3:1:1 pattern. It then
 * merges the center into possibleCenters or adds it and tells the listener, and
 * hasConsistentSpacing judges the list. Built from a PatternSource, ImageBase and TextPaintHolder,
 * matchSequence checks whether a text slice has a glyph and caches the answer on the verifier.
 * Calling matchSequence on a BitMatrix-built instance throws ClassCastException, because
 * stateCounts is then an int[].
 */
package com.igaworks.adbrix.internal.scanner;

import android.text.Editable;
import android.text.Selection;
import android.text.TextPaint;
import android.view.KeyEvent;

import com.igaworks.adbrix.internal.glyphs.ByteHolder;
import com.igaworks.adbrix.internal.glyphs.KeySpan;
import com.igaworks.adbrix.internal.glyphs.PaintProvider;
import com.igaworks.adbrix.internal.glyphs.TextPaintHolder;
import com.igaworks.adbrix.internal.tables.BufferTable;
import com.igaworks.adbrix.internal.patterns.PatternCenter;
import com.igaworks.adbrix.internal.images.ImageBase;
import com.igaworks.adbrix.internal.listeners.CenterListener;
import com.igaworks.adbrix.internal.fonts.FontConstants;
import com.igaworks.adbrix.internal.fonts.FontSupport;
import com.igaworks.adbrix.internal.bits.BitMatrix;
import com.igaworks.adbrix.internal.sources.PatternSource;

import java.util.ArrayList;
import java.util.List;

public final class PatternScanner {
    /**
     * BitMatrix under the first constructor, ImageBase under the second; the fields are typed
     * Object so both constructors can use them.
     */
    public final Object image;
    public final Object possibleCenters;
    /**
     * First constructor: a five-slot scratch array that checkPatternAt zeroes and refills for each
     * of its three recounts. Second: the TextPaintHolder that matchSequence reads.
     */
    public final Object stateCounts;
    /**
     * May be null; checkPatternAt checks for null before calling it.
     */
    public final Object callback;
    public boolean hasSkipped;

    public PatternScanner(BitMatrix image, CenterListener callback) {
        this.image = image;
        this.possibleCenters = new ArrayList();
        this.stateCounts = new int[5];
        this.callback = callback;
    }

    /**
     * Returns the middle of the center run, with end as the index just past the fifth run: counts
     * 1,1,3,1,1 ending at 10 give 10 - 1 - 1 - 1.5 = 6.5.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return (end - stateCount[4]) - stateCount[3] - (stateCount[2] / 2.0f);
    }

    /**
     * Deletes a whole KeySpan at a collapsed cursor and returns true; returns false when nothing
     * was deleted. At most one span is removed, the first that qualifies.
     */
    public static boolean deleteSpanAtCursor(Editable editable, KeyEvent event, boolean allowHiddenSpans) {
        if (!KeyEvent.metaStateHasNoModifiers(event.getMetaState())) {
            return false;
        }
        int selStart = Selection.getSelectionStart(editable);
        int selEnd = Selection.getSelectionEnd(editable);
        // A missing selection reports -1, and a non-empty range is not handled here, so both cases
        // return false without editing.
        if (selStart == -1 || selEnd == -1 || selStart != selEnd) {
            return false;
        }
        KeySpan[] spans = (KeySpan[]) editable.getSpans(selStart, selEnd, KeySpan.class);
        if (spans == null || spans.length <= 0) {
            return false;
        }
        for (KeySpan span : spans) {
            int spanStart = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            // With the flag true, a span that starts exactly at the cursor qualifies; with it
            // false, a span that ends exactly at the cursor does.
            if ((allowHiddenSpans && spanStart == selStart) || (!allowHiddenSpans && end == selStart)) {
                editable.delete(spanStart, end);
                return true;
            }
            // A cursor strictly inside a span qualifies either way, so the whole span goes rather
            // than part of it.
            if (selStart > spanStart && selStart < end) {
                editable.delete(spanStart, end);
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts five nonzero runs that fit 1:1:3:1:1 within half a module for each side run and one
     * and a half modules for the center. Counts 2,2,6,2,2 give total 14 and module 2, an exact
     * fit. Counts 2,2,6,2,4 give module about 2.29, and the last run is off by 1.71, over the 1.14
     * limit, so they fail.
     */
    public static boolean isFinderRatio(int[] stateCount) {
        int total = 0;
        for (int index = 0; index < 5; index++) {
            int count = stateCount[index];
            if (count == 0) {
                return false;
            }
            total += count;
        }
        // Under seven pixels in total the module would be smaller than one pixel, so the runs are
        // rejected.
        if (total < 7) {
            return false;
        }
        float moduleSize = total / 7.0f;
        float maxVariance = moduleSize / 2.0f;
        return Math.abs(moduleSize - ((float) stateCount[0])) < maxVariance && Math.abs(moduleSize - ((float) stateCount[1])) < maxVariance && Math.abs((3.0f * moduleSize) - ((float) stateCount[2])) < 3.0f * maxVariance && Math.abs(moduleSize - ((float) stateCount[3])) < maxVariance && Math.abs(moduleSize - ((float) stateCount[4])) < maxVariance;
    }

    /**
     * Takes the five run counts found on startRow, with end just past the last run, and recounts
     * them through the guessed center. Returns true when all three recounts hold and the center
     * was merged into or added to possibleCenters; any failed check returns false and leaves the
     * list as it was.
     */
    public final boolean checkPatternAt(int startRow, int end, int[] stateCount) {
        // totalCount is the pattern width on the original row: the vertical and horizontal
        // recounts are compared with it, and its seventh becomes the stored module size.
        int totalCount = stateCount[0] + stateCount[1] + stateCount[2] + stateCount[3] + stateCount[4];
        int columnGuess = (int) centerFromEnd(stateCount, end);
        // The center run length caps the straight recounts' outer runs, which ends a scan that
        // strays into a wide area of one colour.
        int maxCount = stateCount[2];
        BitMatrix matrix = (BitMatrix) this.image;
        int height = matrix.height;
        // The scratch array is reused by the later passes, so it is zeroed first; the caller's
        // stateCount is not changed.
        int[] counts = (int[]) this.stateCounts;
        for (int index = 0; index < counts.length; index++) {
            counts[index] = 0;
        }
        // Cross-check vertically through the guessed column
        int row;
        // Counts set bits upward from startRow; reaching the top edge here leaves no room for the
        // outer runs, so the check fails.
        for (row = startRow; row >= 0 && matrix.get(columnGuess, row); row--) {
            counts[2]++;
        }
        float centerRow;
        if (row >= 0) {
            for (; row >= 0 && !matrix.get(columnGuess, row); row--) {
                // Upward runs may equal maxCount but not exceed it: a run longer than that pushes
                // the count past the cap, and the test after the loop fails.
                if (counts[1] > maxCount) {
                    break;
                }
                counts[1]++;
            }
            if (row >= 0 && counts[1] <= maxCount) {
                for (; row >= 0 && matrix.get(columnGuess, row); row--) {
                    if (counts[0] > maxCount) {
                        break;
                    }
                    counts[0]++;
                }
                if (counts[0] <= maxCount) {
                    int nextRow;
                    // The downward scan starts one row below startRow, so that row counts only
                    // once in the center run.
                    for (nextRow = startRow + 1; nextRow < height && matrix.get(columnGuess, nextRow); nextRow++) {
                        counts[2]++;
                    }
                    if (nextRow != height) {
                        for (; nextRow < height && !matrix.get(columnGuess, nextRow); nextRow++) {
                            // Downward runs are checked with >=, so they must stay strictly below
                            // maxCount, one pixel tighter than the upward side.
                            if (counts[3] >= maxCount) {
                                break;
                            }
                            counts[3]++;
                        }
                        if (nextRow != height && counts[3] < maxCount) {
                            for (; nextRow < height && matrix.get(columnGuess, nextRow); nextRow++) {
                                if (counts[4] >= maxCount) {
                                    break;
                                }
                                counts[4]++;
                            }
                            int lastCount = counts[4];
                            // The vertical total must differ from totalCount by less than 40
                            // percent: with totalCount 14, a difference of 5 passes because 25 <
                            // 28, and 6 fails because 30 is not.
                            if (lastCount < maxCount && Math.abs(counts[0] + counts[1] + counts[2] + counts[3] + lastCount - totalCount) * 5 < totalCount * 2 && isFinderRatio(counts)) {
                                centerRow = centerFromEnd(counts, nextRow);
                            } else {
                                centerRow = Float.NaN;
                            }
                        } else {
                            centerRow = Float.NaN;
                        }
                    } else {
                        centerRow = Float.NaN;
                    }
                } else {
                    centerRow = Float.NaN;
                }
            } else {
                centerRow = Float.NaN;
            }
        } else {
            centerRow = Float.NaN;
        }
        if (Float.isNaN(centerRow)) {
            return false;
        }
        // Cross-check horizontally through the found row
        int rowGuess = (int) centerRow;
        // The horizontal recount runs along the row just found, from the same column guess, with
        // the same cap.
        int maxCountHorizontal = stateCount[2];
        int width = matrix.width;
        int[] horizontal = (int[]) this.stateCounts;
        for (int index = 0; index < horizontal.length; index++) {
            horizontal[index] = 0;
        }
        int column;
        for (column = columnGuess; column >= 0 && matrix.get(column, rowGuess); column--) {
            horizontal[2]++;
        }
        float centerColumn;
        if (column >= 0) {
            for (; column >= 0 && !matrix.get(column, rowGuess); column--) {
                if (horizontal[1] > maxCountHorizontal) {
                    break;
                }
                horizontal[1]++;
            }
            if (column >= 0 && horizontal[1] <= maxCountHorizontal) {
                for (; column >= 0 && matrix.get(column, rowGuess); column--) {
                    if (horizontal[0] > maxCountHorizontal) {
                        break;
                    }
                    horizontal[0]++;
                }
                if (horizontal[0] <= maxCountHorizontal) {
                    int nextColumn;
                    for (nextColumn = columnGuess + 1; nextColumn < width && matrix.get(nextColumn, rowGuess); nextColumn++) {
                        horizontal[2]++;
                    }
                    if (nextColumn != width) {
                        for (; nextColumn < width && !matrix.get(nextColumn, rowGuess); nextColumn++) {
                            if (horizontal[3] >= maxCountHorizontal) {
                                break;
                            }
                            horizontal[3]++;
                        }
                        if (nextColumn != width && horizontal[3] < maxCountHorizontal) {
                            for (; nextColumn < width && matrix.get(nextColumn, rowGuess); nextColumn++) {
                                if (horizontal[4] >= maxCountHorizontal) {
                                    break;
                                }
                                horizontal[4]++;
                            }
                            int lastCount = horizontal[4];
                            // Here the limit is tighter, under 20 percent: with totalCount 14 a
                            // difference of 2 passes because 10 < 14, and 3 fails because 15 is
                            // not.
                            if (lastCount < maxCountHorizontal && Math.abs(horizontal[0] + horizontal[1] + horizontal[2] + horizontal[3] + lastCount - totalCount) * 5 < totalCount && isFinderRatio(horizontal)) {
                                centerColumn = centerFromEnd(horizontal, nextColumn);
                            } else {
                                centerColumn = Float.NaN;
                            }
                        } else {
                            centerColumn = Float.NaN;
                        }
                    } else {
                        centerColumn = Float.NaN;
                    }
                } else {
                    centerColumn = Float.NaN;
                }
            } else {
                centerColumn = Float.NaN;
            }
        } else {
            centerColumn = Float.NaN;
        }
        if (Float.isNaN(centerColumn)) {
            return false;
        }
        // Cross-check diagonally through the found center
        int refinedColumn = (int) centerColumn;
        // Both centers are cut to int, which picks the pixel the diagonal pass starts from.
        int[] diagonal = (int[]) this.stateCounts;
        for (int index = 0; index < diagonal.length; index++) {
            diagonal[index] = 0;
        }
        int offset;
        // Walks up and left from the center, offset 0 included, counting set, unset and set runs
        // into slots 2, 1 and 0. These runs have no cap, and any empty run fails at once.
        for (offset = 0; rowGuess >= offset && refinedColumn >= offset && matrix.get(refinedColumn - offset, rowGuess - offset); offset++) {
            diagonal[2]++;
        }
        if (diagonal[2] == 0) {
            return false;
        }
        for (; rowGuess >= offset && refinedColumn >= offset && !matrix.get(refinedColumn - offset, rowGuess - offset); offset++) {
            diagonal[1]++;
        }
        if (diagonal[1] == 0) {
            return false;
        }
        for (; rowGuess >= offset && refinedColumn >= offset && matrix.get(refinedColumn - offset, rowGuess - offset); offset++) {
            diagonal[0]++;
        }
        if (diagonal[0] == 0) {
            return false;
        }
        // Goes on down and right from step 1, so the center pixel counted above is not counted
        // twice, filling slots 2, 3 and 4.
        int diagonalHeight = matrix.height;
        int step = 1;
        int diagonalWidth;
        while (true) {
            int y = rowGuess + step;
            diagonalWidth = matrix.width;
            if (y >= diagonalHeight) {
                break;
            }
            int x = refinedColumn + step;
            if (x >= diagonalWidth || !matrix.get(x, y)) {
                break;
            }
            diagonal[2]++;
            step++;
        }
        while (true) {
            int y = rowGuess + step;
            if (y >= diagonalHeight) {
                break;
            }
            int x = refinedColumn + step;
            if (x >= diagonalWidth || matrix.get(x, y)) {
                break;
            }
            diagonal[3]++;
            step++;
        }
        if (diagonal[3] == 0) {
            return false;
        }
        while (true) {
            int y = rowGuess + step;
            if (y >= diagonalHeight) {
                break;
            }
            int x = refinedColumn + step;
            if (x >= diagonalWidth || !matrix.get(x, y)) {
                break;
            }
            diagonal[4]++;
            step++;
        }
        if (diagonal[4] == 0) {
            return false;
        }
        int diagonalTotal = 0;
        for (int index = 0; index < 5; index++) {
            int count = diagonal[index];
            if (count == 0) {
                return false;
            }
            diagonalTotal += count;
        }
        if (diagonalTotal < 7) {
            return false;
        }
        float diagonalModuleSize = diagonalTotal / 7.0f;
        // The diagonal test allows about 75 percent of a module for each side run instead of
        // isFinderRatio's 50: total 14 gives module 2 and a limit of about 1.5.
        float maxVariance = diagonalModuleSize / 1.333f;
        if (Math.abs(diagonalModuleSize - diagonal[0]) < maxVariance && Math.abs(diagonalModuleSize - diagonal[1]) < maxVariance && Math.abs((3.0f * diagonalModuleSize) - diagonal[2]) < 3.0f * maxVariance && Math.abs(diagonalModuleSize - diagonal[3]) < maxVariance && Math.abs(diagonalModuleSize - diagonal[4]) < maxVariance) {
            // The stored module size comes from the original row's width, not from any recount.
            float moduleSize = totalCount / 7.0f;
            List<PatternCenter> centers = (List) this.possibleCenters;
            // Merge with an already known center close enough to this one
            for (int index = 0; index < centers.size(); index++) {
                PatternCenter center = centers.get(index);
                // A known center is a candidate when both coordinates lie within one module of the
                // new one.
                if (Math.abs(centerRow - center.y) <= moduleSize && Math.abs(centerColumn - center.x) <= moduleSize) {
                    float knownSize = center.moduleSize;
                    float sizeDifference = Math.abs(moduleSize - knownSize);
                    // Sizes must also agree, within one pixel or within the known size; a center
                    // close in place but not in size is skipped, and the loop moves on.
                    if (sizeDifference <= 1.0f || sizeDifference <= knownSize) {
                        int knownCount = center.count;
                        int mergedCount = knownCount + 1;
                        float weight = knownCount;
                        float divisor = mergedCount;
                        // A merge is an average weighted by the known center's hit count: (10, 20)
                        // with count 1 merged with (11, 21) becomes (10.5, 20.5) with count 2.
                        // Merges do not notify the listener.
                        float mergedY = (center.y * weight + centerRow) / divisor;
                        centers.set(index, new PatternCenter((center.x * weight + centerColumn) / divisor, mergedY, (weight * knownSize + moduleSize) / divisor, mergedCount));
                        return true;
                    }
                }
            }
            PatternCenter newCenter = new PatternCenter(centerColumn, centerRow, moduleSize, 1);
            centers.add(newCenter);
            CenterListener centerListener = (CenterListener) this.callback;
            if (centerListener != null) {
                centerListener.onCenterFound(newCenter);
            }
            return true;
        }
        return false;
    }

    /**
     * Reports whether the text from start up to end has a glyph in the holder's TextPaint, caching
     * the answer on the verifier as glyphState: 0 not yet checked, 1 no glyph, 2 glyph found.
     * Later calls with a cached state skip building the string.
     */
    public final boolean matchSequence(CharSequence text, int start, int end, ByteHolder verifier) {
        int state = verifier.glyphState;
        if (state == 0) {
            PaintProvider paintProvider = (PaintProvider) this.stateCounts;
            BufferTable table = verifier.getTable();
            int offset = table.fieldOffset(8);
            if (offset != 0) {
                table.buffer.getShort(offset + table.position);
            }
            TextPaintHolder textPaintHolder = (TextPaintHolder) paintProvider;
            // The StringBuilder comes from a per-thread slot, created on first use and cleared
            // before each check, so one thread reuses one builder.
            ThreadLocal threadLocal = TextPaintHolder.stringBuilder;
            if (threadLocal.get() == null) {
                threadLocal.set(new StringBuilder());
            }
            StringBuilder sb = (StringBuilder) threadLocal.get();
            sb.setLength(0);
            while (start < end) {
                sb.append(text.charAt(start));
                start++;
            }
            String string = sb.toString();
            TextPaint textPaint = textPaintHolder.textPaint;
            int level = FontConstants.level;
            verifier.glyphState = FontSupport.hasGlyph(textPaint, string) ? 2 : 1;
            state = verifier.glyphState;
        }
        return state == 2;
    }

    /**
     * Needs at least three centers with two or more hits. It then sums each listed center's
     * distance from an average size and accepts when that sum is within 5 percent of the confirmed
     * centers' total size.
     */
    public final boolean hasConsistentSpacing() {
        List<PatternCenter> centers = (List) this.possibleCenters;
        int size = centers.size();
        float totalDeviation = 0.0f;
        int confirmed = 0;
        float totalModuleSize = 0.0f;
        for (PatternCenter center : centers) {
            if (center.count >= 2) {
                confirmed++;
                totalModuleSize += center.moduleSize;
            }
        }
        if (confirmed < 3) {
            return false;
        }
        // The average divides by the length of the whole list, confirmed or not. Three confirmed
        // centers of size 2 and nothing else give total 6, average 2 and deviation 0, within the
        // 0.3 limit, so the result is true.
        float average = totalModuleSize / size;
        for (PatternCenter center : centers) {
            totalDeviation += Math.abs(center.moduleSize - average);
        }
        return totalDeviation <= totalModuleSize * 0.05f;
    }

    /**
     * Sets up glyph checking: matchSequence reads stateCounts as the TextPaintHolder, and callback
     * is null.
     */
    public PatternScanner(PatternSource patternSource, ImageBase imageBase, TextPaintHolder textPaintHolder) {
        this.image = imageBase;
        this.possibleCenters = patternSource;
        this.stateCounts = textPaintHolder;
        this.hasSkipped = false;
        this.callback = null;
    }
}
