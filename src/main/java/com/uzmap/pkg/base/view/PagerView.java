/*
 * Wraps ViewPager so that a subclass learns the newly selected page index through an abstract
 * method, while a page change listener records whether the pager is settling onto a page.
 */
package com.uzmap.pkg.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * A view pager that tells its subclass which page became current, and whether it is still
 * scrolling there.
 */
public abstract class PagerView extends ViewPager {

    private boolean smoothScrolling;

    public PagerView(Context context) {
        super(context);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                PagerView.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only SETTLING sets the flag; dragging and idle both clear it.
                smoothScrolling = state == SCROLL_STATE_SETTLING;
            }
        });
    }

    protected abstract void onPageSelected(int index);

    public boolean isSmoothScrolling() {
        return smoothScrolling;
    }
}
