/*
 * Counts the bar heights added to one child's top and bottom margins, so restore can subtract
 * exactly those and zero the counts.
 */
package com.uzmap.pkg.uzcore.widget;

import android.view.ViewGroup;

/**
 * The bar heights added to the margins of one child, so they can be taken off again.
 */
public class BarMargins {

    private int top;
    private int bottom;

    public void addTop(int height) {
        top += height;
    }

    public void addBottom(int height) {
        bottom += height;
    }

    public void removeTop(int height) {
        top -= height;
    }

    public void removeBottom(int height) {
        bottom -= height;
    }

    /**
     * Takes the recorded offsets off the params and forgets them.
     */
    public void reset(WindowLayout.LayoutParams lp) {
        // WindowLayout.LayoutParams are margin params, so reset is the same restore under another
        // type.
        restore(lp);
    }

    /**
     * A second call changes nothing, because the counts are zero after the first; e.g. top 44
     * lowers topMargin by 44 once.
     */
    public void restore(ViewGroup.MarginLayoutParams lp) {
        lp.topMargin -= top;
        lp.bottomMargin -= bottom;
        top = 0;
        bottom = 0;
    }
}
