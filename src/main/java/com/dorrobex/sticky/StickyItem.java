package com.dorrobex.sticky;

/**
 * A view that sticks at the top of its scroll container once scrolled up to its sticky top.
 */
public interface StickyItem {

    /**
     * The distance in pixels from the container's top at which the view sticks.
     */
    int getStickyTop();

    /**
     * The view's top within the visible part of the container (its sticky top once stuck), and
     * whether it is the view that sticks now.
     */
    void onScroll(int scrollTop, boolean isFixed);
}
