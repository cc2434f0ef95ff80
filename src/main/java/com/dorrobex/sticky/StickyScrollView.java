/*
 * Forwards the layout, drawing, touch and scroll callbacks of a ScrollView to a single
 * StickyHelper, which decides what sticks. Each hook runs the superclass first, except touch
 * dispatch, where the helper sees the event before the children do.
 */
package com.dorrobex.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroll container of an engine page. It scrolls the page's root view and, through a
 * {@link StickyHelper}, keeps the sticky view that has reached its sticky top drawn there and
 * hands it the touches on that place.
 */
public class StickyScrollView extends ScrollView {

    private final StickyHelper helper = new StickyHelper(this);

    public StickyScrollView(Context context) {
        super(context);
        // The single child is stretched to at least the height of the viewport.
        setFillViewport(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs after the superclass has placed the children, so the helper works from their final
        // positions.
        helper.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawing after the children puts the helper's output above the scrolling content.
        helper.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper sees every event before the children or the scrolling get it.
        helper.onInterceptTouch(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        helper.onTouch(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        helper.onScrollChanged(left, top, oldLeft, oldTop);
    }
}
