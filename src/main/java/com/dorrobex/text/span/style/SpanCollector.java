/*
 * Gathers the non-empty spans of one type in a range into parallel arrays. Each array holds, for
 * one index, the span and its start, end and flags. The buffers grow to the largest result seen
 * and are reused between calls. Readers use indexes from 0 up to count.
 */
package com.dorrobex.text.span.style;

import android.text.Spanned;

import java.lang.reflect.Array;

/**
 * Utility class to collect spans of a given type in a given range.
 * Maintains a pre-sized buffer of the spans it found, but allocates
 * new buffers if necessary.
 */
public class SpanCollector<E> {
    private final Class<? extends E> spanClass;

    /**
     * Only the first count entries of the arrays belong to the latest call; entries past it are
     * stale.
     */
    public int count;

    E[] spans;
    int[] starts;
    int[] ends;
    int[] flags;

    SpanCollector(Class<? extends E> spanClass) {
        this.spanClass = spanClass;
        count = 0;
    }

    public void collectSpans(Spanned spanned, int start, int end) {
        final E[] ownedSpans = spanned.getSpans(start, end, spanClass);

        final int len = ownedSpans.length;
        if (len > 0) {
            // Arrays are replaced only when too small, and then sized exactly to len. When nothing
            // is found they stay as they were, possibly null.
            if (spans == null || spans.length < len) {
                spans = (E[]) Array.newInstance(spanClass, len);
                starts = new int[len];
                ends = new int[len];
                flags = new int[len];
            }
        }

        // Reset on every call, so an empty result gives count 0.
        count = 0;
        for (int i = 0; i < len; i++) {
            final E span = ownedSpans[i];
            final int spanStart = spanned.getSpanStart(span);
            final int spanEnd = spanned.getSpanEnd(span);

            // Zero-length spans are skipped, so count can be less than len.
            if (spanStart != spanEnd) {
                final int spanFlags = spanned.getSpanFlags(span);
                spans[count] = span;
                starts[count] = spanStart;
                ends[count] = spanEnd;
                flags[count] = spanFlags;
                count++;
            }
        }
    }
}
