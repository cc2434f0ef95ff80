/*
 * Extends ViewPager with a vertical mode, a touch switch and auto play. setMode installs a page
 * transformer that cancels each page's horizontal offset and moves the page down by the same
 * fraction of its height. The touch methods give the base pager events with x and y swapped and
 * rescaled, so its horizontal drag logic drives the vertical motion. Both depend on the vertical
 * flag, so the flag must be set through setMode to keep the transformer and touch handling in
 * step. moveNext suits a timer: it does nothing unless auto play is on.
 */
package com.dorrobex.engine.component.widget.swiper.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager that pages across or, in VERTICAL mode, down (its pages are moved into a column
 * and touches read with the axes swapped). Touches can be turned off; auto play moves it on one
 * page at a time, back to the first page after the last one when it loops.
 */
public abstract class BaseViewPager extends ViewPager {

    /**
     * Set only by setMode, together with the page transformer that makes the vertical layout work.
     */
    private boolean vertical;
    private boolean loop;
    private boolean scrollEnabled = true;
    private boolean autoPlay;

    public BaseViewPager(Context context) {
        super(context);
    }

    public abstract int getCount();

    public abstract int getItemCount();

    /**
     * 0 turns the glow at the ends off; more turns it on.
     */
    public void setOverScrollLimit(int limit) {
        setOverScrollMode(limit > 0 ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setAutoPlayEnabled(boolean enabled) {
        autoPlay = enabled;
    }

    /**
     * One page on while auto play is on; from the last page back to the first only when it loops.
     */
    public void moveNext(boolean smoothScroll) {
        int next = getCurrentItem() + 1;
        // With count 3 and current page 2, next is 3: without loop nothing happens, and with loop
        // the pager goes to 0. An empty pager never moves, because the loop branch also needs
        // count > 0.
        if (autoPlay && (next < getCount() || (loop && getCount() > 0))) {
            setCurrentItem(next < getCount() ? next : 0, smoothScroll);
        }
    }

    /**
     * Draws the pages again after a move made by code.
     */
    public void refreshPages() {
        invalidate();
    }

    /**
     * Back to the first page, after the pages were rebuilt.
     */
    public void resetPages() {
        setCurrentItem(0, false);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setLoopEnabled(boolean enabled) {
        loop = enabled;
    }

    public boolean isLoopEnabled() {
        return loop;
    }

    public boolean isVertical() {
        return vertical;
    }

    public void setMode(PageMode mode) {
        vertical = mode == PageMode.VERTICAL;
        // Clears offsets left by an earlier vertical transformer, since a null transformer would
        // not reset them when going back to horizontal.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(0);
            getChildAt(i).setTranslationY(0);
        }
        setPageTransformer(false, vertical ? new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Page at position 1 is shifted left by one width, cancelling ViewPager's own
                // offset, and down by one height, so pages stack in a column.
                page.setTranslationX(page.getWidth() * -position);
                page.setTranslationY(page.getHeight() * position);
            }
        } : null);
    }

    /**
     * The event with x and y swapped (scaled to the other axis), as a vertical pager reads it.
     */
    private MotionEvent swapAxes(MotionEvent event) {
        // Clamped to 1 so that a pager not yet laid out does not divide by zero.
        float width = Math.max(1, getWidth());
        float height = Math.max(1, getHeight());
        event.setLocation(event.getY() / height * width, event.getX() / width * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        if (!vertical) {
            return super.onInterceptTouchEvent(event);
        }
        // The second swap restores the event's original coordinates: swapping twice maps x to
        // y/h*w and back to x. Children then receive the event unchanged.
        boolean intercept = super.onInterceptTouchEvent(swapAxes(event));
        swapAxes(event);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When scrolling is off, the && short-circuits and the base pager never sees the event.
        return scrollEnabled && super.onTouchEvent(vertical ? swapAxes(event) : event);
    }
}
