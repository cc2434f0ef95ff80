/*
 * Hosts draggable children in a clipped container and moves them with a ViewDragHelper, whose
 * DragCallback inner class decides capture, per-axis clamping and what happens on release. Touches
 * go through onInterceptTouchEvent and onTouchEvent to the helper, and move events are also
 * forwarded to the captured child. Each position change is reported to the child with a source
 * index that DragCallback keeps in dragState. On release, settleView either slides an
 * out-of-bounds child back inside or flings it, and slideTo lets children request programmatic
 * moves; both animate through computeScroll. DragCallback needs the helper from setDragHelper
 * before any callback runs, which initDragHelper provides in the constructor.
 */
package com.dorrobex.movable;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.widget.drag.DragHost;
import com.dorrobex.engine.ui.widget.drag.MovableChild;
import com.dorrobex.widget.container.ImageLayoutParent;

public class MovableArea extends ImageLayoutParent implements DragHost {

  private ScaleGestureDetector scaleDetector;
  private ViewDragHelper dragHelper;
  private DragCallback dragCallback;
  private boolean scalable;

  public MovableArea(ModuleContext context) {
    super(context);
    // Children dragged past the edges, when out-of-bounds is allowed, are cut off at the area's
    // bounds.
    setClipChildren(true);
    initDragHelper(getContext());
  }

  @Override
  public void addView(View child, int index) {
    // Children that don't implement MovableChild are dropped without notice; onLayout, settleView
    // and DragCallback cast every child to MovableChild.
    if (!(child instanceof MovableChild)) {
      return;
    }
    ((MovableChild) child).attachHost(this);
    super.addView(child, index);
  }

  /**
   * Children stay where they were dragged or slid to (at first the top-left corner), at their
   * scaled size.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      MovableChild movable = (MovableChild) child;
      // Example: a child measured at 100×40 with scale 1.5 is laid out 150×60 from its current
      // left and top.
      child.layout(child.getLeft(), child.getTop(), child.getLeft() + movable.getScaledWidth(),
              child.getTop() + movable.getScaledHeight());
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // When a child lies under the touch, ancestors are asked not to intercept, so a scrolling
    // parent can't take the gesture away mid-drag.
    View child = dragHelper.findTopChildUnder((int) ev.getX(), (int) ev.getY());
    if (child != null) {
      requestDisallowIntercept(true);
    }
    // The helper decides whether this area takes over the stream; once it does, onTouchEvent
    // receives the rest of the gesture.
    return dragHelper.shouldInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    dragHelper.processTouchEvent(e);
    // Only moves are forwarded, and only to a captured child (see forwardTouchEvent).
    if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
      dragCallback.forwardTouchEvent(e);
    }
    // Returning true keeps the rest of the gesture coming here even when no child was captured.
    return true;
  }

  @Override
  public void computeScroll() {
    // Each frame advances an active slide, settle or fling by one step; invalidate schedules
    // another draw, which calls computeScroll again until continueSettling reports the motion
    // done.
    if (dragHelper.continueSettling(true)) {
      invalidate();
    }
  }

  public final void setScalable(boolean scalable) {
    this.scalable = scalable;
    // The detector is built once, on the first true; later calls only change the flag.
    if (this.scalable && scaleDetector == null) {
      scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector
              .OnScaleGestureListener() {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
          return false;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
          return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
      });
    }
  }

  @Override
  public void slideTo(View view, int left, int top) {
    // source "" (programmatic move)
    dragCallback.setDragState(4);
    // invalidate starts the computeScroll loop that animates the slide, and every step of it is
    // reported with state 4.
    dragHelper.smoothSlideViewTo(view, left, top);
    invalidate();
  }

  private void initDragHelper(Context context) {
    // 400 dp/s in pixels, e.g. 800 px/s at density 2; release velocities below this are treated as
    // zero.
    float minVelocity = 400 * getResources()
            .getDisplayMetrics().density;
    dragCallback = new DragCallback();
    // Sensitivity 1.0 keeps the default touch slop.
    dragHelper = ViewDragHelper.create(this, 1.f, dragCallback);
    dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT | ViewDragHelper.EDGE_TOP
            | ViewDragHelper.EDGE_RIGHT | ViewDragHelper.EDGE_BOTTOM);
    dragHelper.setMinVelocity(minVelocity);
    // Must happen before any touch, because onViewDragStateChanged and forwardTouchEvent read the
    // helper through this field.
    dragCallback.setDragHelper(dragHelper);
  }

  /**
   * Called from onViewReleased. Example: in a 300×300 area, a 100×100 child released at left −20,
   * top 250 is beyond the left and bottom edges and settles to (0, 200).
   */
  private void settleView(View view, float xvel, float yvel) {
    final MovableChild movable = (MovableChild) view;
    int left = view.getLeft();
    int top = view.getTop();
    int right = view.getRight();
    int bottom = view.getBottom();
    int width = getWidth();
    int height = getHeight();
    int cw = movable.getScaledWidth();
    int ch = movable.getScaledHeight();
    boolean beyondLeft = left < 0;
    boolean beyondTop = top < 0;
    boolean beyondRight = right > width;
    boolean beyondBottom = bottom > height;
    // Inside the bounds with inertia off, nothing happens and the child stays where it was
    // released.
    if (beyondLeft || beyondTop || beyondRight || beyondBottom) {
      int newLeft = left;
      int newTop = top;
      if (beyondLeft) {
        newLeft = 0;
      }
      if (beyondTop) {
        newTop = 0;
      }
      // The right edge is checked after the left, so a child wider than the area ends
      // right-aligned with a negative left. With width 300 and cw 400, newLeft is -100.
      if (beyondRight) {
        newLeft = width - cw;
      }
      if (beyondBottom) {
        newTop = height - ch;
      }
      // source "out-of-bounds"
      dragCallback.setDragState(2);
      dragHelper.settleCapturedViewAt(newLeft, newTop);
      invalidate();
    } else if (movable.hasInertia()) {
      // source "friction"
      dragCallback.setDragState(3);
      // The fling uses the helper's tracked pointer velocity and keeps the left within 0..width−cw
      // and the top within 0..height−ch.
      dragHelper.flingCapturedView(0, 0, width - cw, height - ch);
      invalidate();
    }
  }

  private final void requestDisallowIntercept(boolean disallow) {
    ViewParent parent = getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(disallow);
    }
  }

  /**
   * slideTo and settleView set dragState before animating, and tryCaptureView sets it to 0 for
   * finger drags, so each position change carries the cause of the move.
   */
  private class DragCallback extends ViewDragHelper.Callback {

    private ViewDragHelper dragHelper;
    // index of the change source, see TouchEventHelper.names
    private int dragState = 4;
    private int lockedAxis = -1;//2: horizontal, 1: vertical
    private View capturedView;

    public final void setDragHelper(ViewDragHelper dragHelper) {
      this.dragHelper = dragHelper;
    }

    public final void setDragState(int state) {
      this.dragState = state;
    }

    public final int getDragState() {
      return dragState;
    }

    @Override
    public boolean tryCaptureView(View view, int pointerId) {
      // The source is set to 0 even when canDrag refuses; then no capture happens and the state
      // stays 0.
      capturedView = view;
      // source "touch"
      setDragState(0);
      MovableChild movableChild = (MovableChild) view;
      return movableChild.canDrag();
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
      // Example: area width 300, scaled child width 100, proposed left 250 gives right 350 > 300,
      // so 200 is returned. On a disallowed axis the child is held at getLastLeft, its last
      // programmatically set left.
      MovableChild movableChild = (MovableChild) child;
      if (!movableChild.canMove(2)) {
        return movableChild.getLastLeft();
      }
      if (movableChild.allowsOutOfBounds()) {
        return left;
      } else if (left < 0) {
        return 0;
      } else {
        int width = movableChild.getScaledWidth();
        int right = left + width;
        int totalWidth = getWidth();
        if (right > totalWidth) {
          return totalWidth - width;
        } else {
          return left;
        }
      }
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
      // Same steps as the horizontal clamp, using axis code 1, getLastTop and heights.
      MovableChild movableChild = (MovableChild) child;
      if (!movableChild.canMove(1)) {
        return movableChild.getLastTop();
      }
      if (movableChild.allowsOutOfBounds()) {
        return top;
      } else if (top < 0) {
        return 0;
      } else {
        int height = movableChild.getScaledHeight();
        int bottom = top + height;
        int totalHeight = getHeight();
        if (bottom > totalHeight) {
          return totalHeight - height;
        } else {
          return top;
        }
      }
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
      // Settling must happen here, while the helper still holds the captured view;
      // settleCapturedViewAt and flingCapturedView work only during this callback.
      settleView(releasedChild, xvel, yvel);
      if (releasedChild == capturedView) {
        capturedView = null;
      }
      // Clearing the lock lets the next drag choose its axis again.
      lockedAxis = -1;
    }

    @Override
    public int getOrderedChildIndex(int index) {
      // Maps the helper's hit-test order onto the drawing order, so findTopChildUnder picks the
      // child drawn on top.
      return MovableArea.this.getChildDrawingOrder(getChildCount(), index);
    }

    @Override
    public int getViewHorizontalDragRange(View child) {
      int w = child != null ? child.getWidth() : 0;
      // Example: 300 − 100 = 200; ViewDragHelper lets movement on an axis pass its touch-slop
      // check only when that axis has a positive range. A null child gives the full area width.
      return MovableArea.this.getWidth() - w;
    }

    @Override
    public int getViewVerticalDragRange(View child) {
      int h = child != null ? child.getHeight() : 0;
      return MovableArea.this.getHeight() - h;
    }

    @Override
    public void onViewDragStateChanged(int state) {
      View view = dragHelper.getCapturedView();
      // Passes the new state and the helper's current captured view to the onDragStateChanged
      // hook.
      onDragStateChanged(state, view);
    }

    @Override
    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
      MovableChild movableChild = (MovableChild) changedView;
      // isDragIdle compares the source index with STATE_IDLE, which is 0, so it holds only during
      // finger drags, and the axis is locked once per drag on the first such change. Example: dx
      // 5, dy −8 gives 1 (vertical); ties also give 1.
      if (isDragIdle() && lockedAxis == -1) {
        lockedAxis = Math.abs(dx) > Math.abs(dy) ? 2 : 1;
        movableChild.onAxisLocked(lockedAxis);
      }
      int state = getDragState();
      if (isDragIdle()) {
        // During a finger drag, any edge outside the area relabels the change as source 1, e.g.
        // left −10, or top + scaled height = 320 in a 300-high area.
        if (left < 0 || top < 0 || left + movableChild.getScaledWidth() > getWidth() || top + movableChild.getScaledHeight() > getHeight()) {
          // source "touch-out-of-bounds"
          state = 1;
        }
      }
      movableChild.onPositionChanged(state, left, top, dx, dy);
    }

    public final void forwardTouchEvent(MotionEvent e) {
      View capturedView = dragHelper.getCapturedView();
      // With no captured child, e.g. because the capture was refused, nothing is forwarded.
      if (capturedView != null) {
        MovableChild movable = (MovableChild) capturedView;
        movable.onDragTouch(e);
      }
    }

    private boolean isDragIdle() {
      return getDragState() == ViewDragHelper.STATE_IDLE;
    }
  }

  void onDragStateChanged(int state, View view) {

  }

  @Override
  public String toString() {
    return "[movable-area]";
  }
}
