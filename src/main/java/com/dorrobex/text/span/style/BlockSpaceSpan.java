/*
 * Adds vertical space above the first line and below the last line that a span covers, by widening
 * those lines' font metrics by the configured amount.
 */
package com.dorrobex.text.span.style;

import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.LineHeightSpan;

public class BlockSpaceSpan implements LineHeightSpan {

    private final String label;
    private float blockSpace;

    public BlockSpaceSpan(String key, float space) {
        label = key;
        blockSpace = space;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
            Paint.FontMetricsInt fm) {
        int originHeight = fm.descent - fm.ascent;
        // Lines with no positive height are left untouched.
        if (originHeight <= 0) {
            return;
        }

        // With blockSpace 10.7, bs is -10: ascent -20 becomes -30 with top -29, and bottom 5
        // becomes 15.
        int bs = (int) -blockSpace;
        if (((Spanned) text).getSpanStart(this) == start) {
            fm.ascent += bs;
            fm.top = fm.ascent + 1;
        }
        if (((Spanned) text).getSpanEnd(this) == end) {
            fm.bottom -= bs;
        }
    }

    @Override
    public String toString() {
        return label + "-block-space:" + blockSpace;
    }
}
