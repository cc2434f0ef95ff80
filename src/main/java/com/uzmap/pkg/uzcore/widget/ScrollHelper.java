/*
 * Walks a view tree depth first and scrolls each view that has been scrolled down back to y 0,
 * keeping its x.
 */
package com.uzmap.pkg.uzcore.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Scrolls page content.
 */
public final class ScrollHelper {

    private ScrollHelper() {
    }

    /** Scrolls every scrolled-down view in the tree back to its top. */
    public static void scrollToTop(View view) {
        // canScrollVertically(-1) is true only when the view can still scroll up, so views already
        // at their top are left alone.
        if (view.canScrollVertically(-1)) {
            view.scrollTo(view.getScrollX(), 0);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                scrollToTop(group.getChildAt(i));
            }
        }
    }
}
