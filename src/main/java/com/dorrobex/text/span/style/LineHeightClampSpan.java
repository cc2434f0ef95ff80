/*
 * Line-height span that fits each line's font metrics to a fixed height. It checks the overflow
 * cases in order and trims descent, ascent, bottom or top. When the line is already short enough,
 * it pads top and bottom evenly instead.
 */
package com.dorrobex.text.span.style;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class LineHeightClampSpan implements LineHeightSpan {

    private final String label;
    private final float maxHeight;

    public LineHeightClampSpan(String key, float height) {
        label = key;
        maxHeight = height;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight,
            Paint.FontMetricsInt fm) {
        // A descent taller than the limit alone leaves the whole line below the baseline, with
        // ascent and top set to 0.
        if (fm.descent > maxHeight) {
            fm.descent = (int) Math.min(maxHeight, fm.descent);
            fm.bottom = fm.descent;
            fm.ascent = 0;
            fm.top = 0;
        } else if (-fm.ascent + fm.descent > maxHeight) {
            // Example: ascent -20, descent 6 and limit 20 give ascent -14.
            fm.ascent = (int) (-maxHeight + fm.descent);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        } else if (-fm.ascent + fm.bottom > maxHeight) {
            fm.bottom = (int) (fm.ascent + maxHeight);
            fm.top = fm.ascent;
        } else if (-fm.top + fm.bottom > maxHeight) {
            fm.top = (int) (fm.bottom - maxHeight);
        } else {
            // Example: top -20, bottom 6 and limit 30 give offset 4, making top -22 and bottom 8.
            // An odd offset of 5 adds 3 on top and 2 below.
            int offset = (int) (maxHeight - (-fm.top + fm.bottom));
            fm.top -= Math.ceil(offset / 2f);
            fm.bottom += Math.floor(offset / 2f);
            fm.ascent = fm.top;
            fm.descent = fm.bottom;
        }
    }

    @Override
    public String toString() {
        return label + "-line-height:" + maxHeight;
    }
}
