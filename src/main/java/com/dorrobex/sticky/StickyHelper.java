/*
 * Pins one StickyItem view at a time to the top of a ScrollView. On each scroll, updateStickyView
 * measures every collected item against its stickyTop and picks the lowest item that has reached
 * it. It hides that real view with alpha 0 and lets draw() paint it at the pinned position, pushed
 * up as the next item arrives. onInterceptTouch and onTouch shift event coordinates so that
 * touches on the painted copy reach the real view and then return to the scroll view unchanged.
 * The owning ScrollView has to pass in its layout, scroll, draw and touch calls; refresh, which
 * runs on a changed layout, recollects the items.
 */
package com.dorrobex.sticky;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;

public class StickyHelper {

    private final ScrollView scrollView;
    /**
     * Every StickyItem found under the scroll view's child, in depth-first order. updateStickyView
     * scans the list on each scroll.
     */
    private ArrayList<View> stickyViews;
    /**
     * The pinned view. It stays in layout with alpha 0 while draw() paints it at the pinned
     * position.
     */
    private View currentView;
    private int currentLeft;
    /**
     * The viewport y of the pinned copy: the item's stickyTop plus a push of zero or less while
     * the next item overlaps it.
     */
    private int stickyOffset;
    /**
     * True while the current gesture began on the pinned copy, so its events are remapped to the
     * real view.
     */
    private boolean stuck;
    /**
     * True until onTouch sees an ACTION_DOWN in the current gesture, and set again on UP or
     * CANCEL.
     */
    private boolean passTouch = true;
    private boolean initialized;
    /**
     * Decides whether the scroll view's top padding is added when drawing or when placing items.
     * Until setPaddingAdjusted runs, the first onLayout turns it on.
     */
    private boolean paddingTopAdjusted;

    public StickyHelper(ScrollView scrollView) {
        this.scrollView = scrollView;
        this.stickyViews = new ArrayList<>();
    }

    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if(!this.initialized) {
            this.paddingTopAdjusted = true;
        }

        if(changed) {
            this.refresh();
        }

    }

    public final void setPaddingAdjusted(boolean adjustPadding) {
        this.paddingTopAdjusted = adjustPadding;
        this.initialized = true;
    }

    /**
     * Registers only the given view. Its descendants are picked up by the next refresh.
     */
    public final void addView(View child) {
        this.addStickyView(child);
    }

    public final void removeView(View child) {
        this.removeStickyView(child);
    }

    public final void draw(Canvas canvas) {
        // the stuck view is drawn on top of the scrolled content
        if(this.currentView != null) {
            canvas.save();
            // With scrollY 500, stickyOffset 0 and padding adjusted off, the origin sits at
            // content y 500, the top of the visible area, so the copy stays still while the
            // content scrolls.
            canvas.translate(this.scrollView.getPaddingLeft() + this.currentLeft, this.scrollView.getScrollY() + this.stickyOffset + (this.paddingTopAdjusted?this.scrollView.getPaddingTop():0));
            // When padding is adjusted, clipping from -stickyOffset keeps the part pushed above
            // the padded top from being painted.
            int clipTop = paddingTopAdjusted?-stickyOffset:0;
            int clipWidth = this.scrollView.getWidth();
            int clipHeight = this.currentView.getHeight();
            canvas.clipRect(0, clipTop, clipWidth - this.currentLeft, clipHeight);
            canvas.clipRect(0, clipTop, clipWidth, clipHeight);
            this.currentView.draw(canvas);
            canvas.restore();
        }

    }

    public final void onInterceptTouch(MotionEvent e) {
        // A new gesture starts stuck and is then tested against the copy's bounds. Later events
        // keep the result decided on the down event, unless the pinned view goes away.
        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            this.stuck = true;
        }

        if(this.stuck) {
            this.stuck = this.currentView != null;
            if(this.stuck) {
                // y is tested in viewport coordinates, where the copy spans down to stickyOffset +
                // height. x is tested against the view's content-coordinate edges.
                boolean yInBounds = e.getY() <= this.stickyOffset + this.currentView.getHeight();
                boolean xAfterLeft = e.getX() >= this.getViewLeft(this.currentView);
                boolean xBeforeRight = e.getX() <= this.getViewRight(this.currentView);
                this.stuck = yInBounds && xAfterLeft && xBeforeRight;
            }
        } else if(this.currentView == null) {
            this.stuck = false;
        }

        if(this.stuck) {
            // Moves the touch from the copy onto the real view. With scrollY 500, stickyOffset 0
            // and viewTop 300, the shift is -200, so a touch at y 20 lands at -180, which is 20 px
            // into the real view's current position.
            e.offsetLocation(0.0F, -1 * (this.scrollView.getScrollY() + this.stickyOffset - this.getViewTop(this.currentView)));
        }

    }

    public final void onTouch(MotionEvent e) {
        if(this.stuck) {
            // Undoes the shift from onInterceptTouch, so the scroll view's own handling sees the
            // original coordinates.
            e.offsetLocation(0.0F, this.scrollView.getScrollY() + this.stickyOffset - this.getViewTop(this.currentView));
        }

        if(e.getAction() == MotionEvent.ACTION_DOWN) {
            this.passTouch = false;
        }

        // When onTouch gets a gesture without having seen its ACTION_DOWN, a copy of the current
        // event is relabelled ACTION_DOWN and passed to scrollView.onTouchEvent first. The flag
        // then stays false until UP or CANCEL, so this happens at most once per gesture.
        if(this.passTouch) {
            MotionEvent me = MotionEvent.obtain(e);
            me.setAction(MotionEvent.ACTION_DOWN);
            this.scrollView.onTouchEvent(me);
            this.passTouch = false;
            me.recycle();
        }

        if(e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            this.passTouch = true;
        }

    }

    public final void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        this.updateStickyView();
    }

    private void updateStickyView() {
        View top = null;
        View bottom = null;

        // find the lowest view that reached its sticky offset and the closest one below it
        for(View view : this.stickyViews) {
            // The item's top in viewport coordinates. The padding is added here only when draw()
            // does not add it.
            int viewTop = this.getViewTop(view) - this.scrollView.getScrollY() + (this.paddingTopAdjusted?0:this.scrollView.getPaddingTop());
            StickyItem item = (StickyItem)view;
            int stickyTop = item.getStickyTop();
            int scrollTop = viewTop;
            boolean isFixed = false;
            // The item has reached its pin line. It becomes the top candidate if it is lower than
            // the current candidate.
            if(viewTop <= stickyTop) {
                scrollTop = stickyTop;
                if(top == null || viewTop > this.getViewTop(top) - this.scrollView.getScrollY() + (this.paddingTopAdjusted?0:this.scrollView.getPaddingTop())) {
                    top = view;
                    isFixed = true;
                }
            } else if(bottom == null || viewTop < this.getViewTop(bottom) - this.scrollView.getScrollY() + (this.paddingTopAdjusted?0:this.scrollView.getPaddingTop())) {
                bottom = view;
            }
            // Each item gets its position clamped to stickyTop once it is reached, plus whether it
            // was the chosen candidate at the moment it was visited.
            item.onScroll(scrollTop, isFixed);
        }

        if(top != null) {
            // The next item pushes the pinned one up. For example, with a top item height of 50
            // and the next item at viewport y 30, the push is min(0, 30 - 50) = -20, before
            // stickyTop is added.
            this.stickyOffset = bottom == null?0:Math.min(0, this.getViewTop(bottom) - this.scrollView.getScrollY() + (this.paddingTopAdjusted?0:this.scrollView.getPaddingTop()) - top.getHeight());
            StickyItem topItem = (StickyItem)top;
            this.stickyOffset += topItem.getStickyTop();
            // When the pinned view changes, the old one's alpha is restored before the new one is
            // hidden.
            if(top != this.currentView) {
                if(this.currentView != null) {
                    this.unstickView();
                }

                this.currentLeft = this.getViewLeft(top);
                this.stickView(top);
            }
        } else if(this.currentView != null) {
            this.unstickView();
        }

    }

    private void stickView(View v) {
        this.currentView = v;
        this.hideView(this.currentView);
    }

    private void unstickView() {
        this.showView(this.currentView);
        this.currentView = null;
    }

    private int getViewLeft(View v) {
        int left;
        // Offsets are summed up to the scroll view's child, so the result is in scroll-content
        // coordinates. v must lie inside that child.
        for(left = v.getLeft(); v.getParent() != this.scrollView.getChildAt(0); left += v.getLeft()) {
            v = (View)v.getParent();
        }

        return left;
    }

    private int getViewTop(View v) {
        int top;
        for(top = v.getTop(); v.getParent() != this.scrollView.getChildAt(0); top += v.getTop()) {
            v = (View)v.getParent();
        }

        return top;
    }

    private int getViewRight(View v) {
        int right;
        // The right edge is the view's own right plus each ancestor's left.
        for(right = v.getRight(); v.getParent() != this.scrollView.getChildAt(0); right += v.getLeft()) {
            v = (View)v.getParent();
        }

        return right;
    }

    public void refresh() {
        // Unsticking first restores the old view's alpha before the list it came from is rebuilt.
        if(this.currentView != null) {
            this.unstickView();
        }

        this.stickyViews.clear();
        // Walks depth-first from the scroll view's single child, including that child itself.
        this.collectStickyViews(this.scrollView.getChildAt(0));
        this.updateStickyView();
        // Invalidates so that draw() paints the newly chosen copy.
        this.scrollView.invalidate();
    }

    private void collectStickyViews(View v) {
        this.addStickyView(v);
        if(v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)v;
            int count = vg.getChildCount();

            for(int i = 0; i < count; ++i) {
                this.collectStickyViews(vg.getChildAt(i));
            }
        }

    }

    private void addStickyView(View v) {
        if(v instanceof StickyItem) {
            this.stickyViews.add(v);
        }

    }

    private void removeStickyView(View v) {
        if(v instanceof StickyItem) {
            this.stickyViews.remove(v);
        }

    }

    private void hideView(View v) {
        // Hiding by alpha keeps the real view in layout, so the content below it does not shift
        // while it is pinned.
        v.setAlpha(0.0F);
    }

    private void showView(View v) {
        v.setAlpha(1.0F);
    }
}
