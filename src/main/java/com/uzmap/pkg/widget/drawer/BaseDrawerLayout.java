/*
 * A thin layer over DrawerLayout: slidable maps to the lock modes, the shadow colour to the scrim,
 * and edgeWidth narrows every pane in onMeasure before the normal measure runs.
 */
package com.uzmap.pkg.widget.drawer;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * A drawer layout whose panes may be locked closed to swiping, leave a given width of the main page
 * in sight, and shade the main page in a given colour.
 */
public class BaseDrawerLayout extends DrawerLayout {

    private int edgeWidth;

    public BaseDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isAnyDrawerOpen() {
        // Checks both sides, so an open pane on either side counts.
        return isLeftDrawerOpen() || isRightDrawerOpen();
    }

    protected boolean isLeftDrawerOpen() {
        return isDrawerOpen(Gravity.LEFT);
    }

    protected boolean isRightDrawerOpen() {
        return isDrawerOpen(Gravity.RIGHT);
    }

    /**
     * A pane that is not slidable opens only when the page asks.
     */
    public void setSlidable(boolean slidable) {
        setDrawerLockMode(slidable ? LOCK_MODE_UNLOCKED : LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The width in pixels of the main page that an open pane leaves in sight; 0 keeps the default.
     */
    public void setEdgeWidth(int edgeWidth) {
        this.edgeWidth = edgeWidth;
        // The new width only takes effect on the next measure, which this layout request brings
        // about.
        requestLayout();
    }

    public void setShadowColor(int color) {
        setScrimColor(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An edgeWidth of 0 skips the loop, so pane widths stay as they were last set.
        for (int i = 0; edgeWidth > 0 && i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only children with a layout gravity, the drawer panes, are narrowed, because the
            // main content has none. Example: a layout 1080 pixels wide with edgeWidth 200 makes
            // each pane 880 pixels wide.
            if (((LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                child.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec) - edgeWidth;
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
