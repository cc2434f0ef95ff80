/*
 * Leading-margin span that draws "n." in place of the bullet when given a positive number. It
 * keeps BulletSpan's margin and falls back to the plain bullet otherwise.
 */
package com.dorrobex.text.span.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class BulletNumberSpan extends BulletSpan {

    private final int gapWidth;
    private final int number;

    public BulletNumberSpan(int gapWidth, int number) {
        super(gapWidth);
        this.gapWidth = gapWidth;
        this.number = number;
    }

    public int getGapWidth() {
        return gapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
            CharSequence text, int start, int end, boolean first, Layout l) {
        // Zero or a negative number means an ordinary bullet.
        if (number <= 0) {
            super.drawLeadingMargin(c, p, x, dir, top, baseline, bottom, text, start, end, first, l);
            return;
        }

        if (text instanceof Spanned) {
            // The number is drawn only on the line where the span starts, so wrapped lines get no
            // label. Text that is not Spanned gets none at all.
            if (((Spanned) text).getSpanStart(this) == start) {
                c.drawText(number + ".  ", x, baseline, p);
            }
        }
    }
}
