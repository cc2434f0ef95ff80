/*
 * Watches every touch with a GestureDetector ahead of normal dispatch and closes the enclosing
 * window on a fling that qualifies.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * The frame of an "api-swipe" page: a fling to the right that starts at its left edge closes its
 * window.
 */
public class SwipeFrameView extends FrameWebView {

    private final GestureDetector detector;

    public SwipeFrameView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                // The fling must start within 30dp of the left edge, move right faster than it
                // moves vertically, and travel at least a quarter of the frame width, which is
                // 270px on a 1080px-wide frame.
                if (down == null || down.getX() > UZCoreUtil.dipToPix(30) || velocityX < Math.abs(velocityY)
                        || up.getX() - down.getX() < getWidth() / 4) {
                    return false;
                }
                WindowView window = WindowView.of(SwipeFrameView.this);
                if (window != null) {
                    window.close();
                }
                return true;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only observes; the event is still dispatched as usual, so the page keeps
        // receiving it.
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
