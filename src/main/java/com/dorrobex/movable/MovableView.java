/*
 * Holds one draggable child's settings and state, which MovableArea reads through the MovableChild
 * interface: allowed axes, bounds policy, inertia, and a scale that changes its laid-out size.
 * Programmatic moves from moveToLeft and moveToTop are clamped to the host, stored in
 * targetLeft/targetTop, and sent to the host's slideTo from a posted runnable. Moves that arrive
 * before attachment wait in pendingX/pendingY until onAttachedToWindow. Drag callbacks from the
 * host are passed on to a TouchEventHelper when one has been set.
 */
package com.dorrobex.movable;

import android.view.MotionEvent;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.ui.widget.drag.DragHost;
import com.dorrobex.engine.ui.widget.drag.MovableChild;
import com.dorrobex.widget.container.ImageLayoutParent;

public class MovableView extends ImageLayoutParent implements MovableChild {

  private boolean outOfBounds;
  private boolean inertia;
  private int damping = 20;
  // 0: all, 1: vertical, 2: horizontal, 3: none
  private int direction = 3;
  /**
   * Clamped positions waiting for the posted slide; null means that axis is not being moved.
   */
  private Integer targetLeft = null;
  private Integer targetTop = null;
  /**
   * Raw pixel positions received before attachment; only the latest value per axis is kept.
   */
  private Integer pendingX = null;
  private Integer pendingY = null;
  private float friction = 0.02f;
  private boolean disabled;
  /**
   * Last programmatic position; the host's drag clamp returns it on an axis this view may not move
   * along.
   */
  private int lastLeft;
  private int lastTop;
  private boolean animated = true;
  private float minScale = 0.5f;
  private float maxScale = 10.0f;
  private final float baseScale = 1.0f;
  private float scale = baseScale;
  private DragHost dragHost;
  private boolean scalable;
  private TouchEventHelper touchHelper;

  private ScaleAnimator scaleAnimator = null;


  public MovableView(ModuleContext context) {
    super(context);
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public void setOutOfBounds(boolean outOfBounds) {
    this.outOfBounds = outOfBounds;
  }

  public void setInertia(boolean inertia) {
    this.inertia = inertia;
  }

  public void moveToLeft(int px) {
    if (isAttachedToWindow()) {
      // Example: host width 300, scaled width 100, px 250 gives 200; if horizontal moves aren't
      // allowed, the current left is kept.
      targetLeft = clampLeft(px, false);
      lastLeft = targetLeft;
      notifyDragHost();
    } else {
      pendingX = px;
    }
  }

  public void moveToTop(int px) {
    if (isAttachedToWindow()) {
      targetTop = clampTop(px, false);
      lastTop = targetTop;
      notifyDragHost();
    } else {
      pendingY = px;
    }
  }

  public void setDamping(int damping) {
    this.damping = damping;
  }

  public void setFriction(int friction) {
    // Percent to fraction: 5 becomes 0.05, and 0 or a negative value becomes 0.02.
    this.friction = (friction > 0 ? friction : 2) / 100.0f;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Runs on a later turn of the UI queue and applies pending positions with forceEnabled, so the
    // direction setting doesn't hold them back.
    post(new Runnable() {
      @Override
      public void run() {
        if (pendingX == null && pendingY == null) {
          return;
        }
        if (pendingX != null) {
          targetLeft = clampLeft(pendingX, true);
          lastLeft = targetLeft;
          pendingX = null;
        }
        if (pendingY != null) {
          targetTop = clampTop(pendingY, true);
          lastTop = targetTop;
          pendingY = null;
        }
        notifyDragHost();
      }
    });
  }

  @Override
  public void setEnabled(boolean value) {
    super.setEnabled(value);
    // Keeps disabled in step with the View enabled flag; canDrag reads it.
    setDisabled(!value);
  }

  public void setScalable(boolean scalable) {
    this.scalable = scalable;
  }

  public void setMinScale(float minScale) {
    this.minScale = minScale;
    // Re-clamps the current scale against the new bound and animates if the scale changes.
    setScale(scale);
  }

  public void setMaxScale(float maxScale) {
    this.maxScale = maxScale;
    setScale(scale);
  }

  public void setScale(float scaleValue) {
    if (scaleValue < minScale) {
      scaleValue = minScale;
    } else if (scaleValue > maxScale) {
      scaleValue = maxScale;
    }
    if (this.scale != scaleValue) {
      // The animation runs from 1 to the ratio because, after updateBounds, the frame already has
      // the old scaled size. Example: current 2.0, request 20 with max 10 clamps to 10, ratio 5.
      float ra = scaleValue / scale;
      ScaleAnimator animator = getScaleAnimator()
              .scaleTo(baseScale, ra, baseScale, ra)
              .setEndAction(new Runnable() {
                @Override
                public void run() {
                  updateBounds();
                }
              });
      animator.start();
      // scale changes at once, so getScaledWidth reports the new size while the animation is still
      // running.
      scale = scaleValue;
    }
  }

  public void setAnimated(boolean animated) {
    this.animated = animated;
  }

  void setTouchHelper(TouchEventHelper helper) {
    this.touchHelper = helper;
  }

  TouchEventHelper getTouchHelper() {
    return touchHelper;
  }

  @Override
  public int getScaledWidth() {
    // Truncates: 101 px at scale 0.5 gives 50.
    return (int) (getMeasuredWidth() * scale);
  }

  @Override
  public int getScaledHeight() {
    return (int) (getMeasuredHeight() * scale);
  }

  @Override
  public int getLastLeft() {
    return lastLeft;
  }

  @Override
  public int getLastTop() {
    return lastTop;
  }

  @Override
  public boolean canDrag() {
    // The default direction 3 refuses capture until a direction is set.
    return (direction != 3 && !disabled);
  }

  @Override
  public boolean canMove(int direction) {
    // Code 0 permits both axis codes, 1 and 2.
    return this.direction == 0 || this.direction == direction;
  }

  @Override
  public void attachHost(DragHost dragHost) {
    this.dragHost = dragHost;
  }

  @Override
  public boolean allowsOutOfBounds() {
    return outOfBounds;
  }

  @Override
  public boolean hasInertia() {
    return inertia;
  }

  @Override
  public void onPositionChanged(final int dragState, int left, int top, int dx, int dy) {
    if (touchHelper != null) {
      touchHelper.sendChange(dragState, left, top, dx, dy);
    }
  }

  @Override
  public void onDragTouch(MotionEvent e) {
    if (touchHelper != null) {
      touchHelper.dispatchTouch(e);
    }
  }

  @Override
  public void onAxisLocked(int direction) {
    if (touchHelper != null) {
      touchHelper.setDirection(direction);
    }
  }

  private void notifyDragHost() {
    // Without a host the targets stay stored and no slide is posted.
    if (dragHost == null) {
      return;
    }
    post(new Runnable() {
      @Override
      public void run() {
        // Returns early when an earlier posted run already used the targets; e.g. moveToLeft then
        // moveToTop post twice, and the first run sends both.
        if (targetLeft == null && targetTop == null) {
          return;
        }
        // A null or negative target keeps the current position on that axis.
        int moveToLeft = (targetLeft != null && targetLeft >= 0) ? targetLeft : getLeft();
        int moveToTop = (targetTop != null && targetTop >= 0) ? targetTop : getTop();
        dragHost.slideTo(MovableView.this, moveToLeft, moveToTop);
        targetLeft = null;
        targetTop = null;
      }
    });
  }

  private int clampTop(int top, boolean forceEnabled) {
    // Only the far edge is clamped, and a negative result is later replaced by the current top in
    // notifyDragHost. Example: host height 300, scaled height 120, top 250 gives 180; with no host
    // the container height counts as 0.
    int target = forceEnabled ? top : (canMove(1) ? top : getTop());
    int h = getScaledHeight();
    int bottom = target + h;
    int containerHeight = dragHost != null ? dragHost.getHeight() : 0;
    if (bottom > containerHeight) {
      return containerHeight - h;
    }
    return target;
  }

  private int clampLeft(int left, boolean forceEnabled) {
    int target = forceEnabled ? left : (canMove(2) ? left : getLeft());
    int w = getScaledWidth();
    int right = target + w;
    int containerWidth = dragHost != null ? dragHost.getWidth() : 0;
    if (right > containerWidth) {
      return containerWidth - w;
    }
    return target;
  }

  /**
   * Keeps left and top and sets right and bottom to the scaled size, so the frame matches what the
   * finished animation showed before it is cleared.
   */
  private void updateBounds() {
    int l = getLeft();
    int t = getTop();
    int w = getScaledWidth();
    int r = l + w;
    int h = getScaledHeight();
    int b = t + h;
    setRight(r);
    setBottom(b);
  }


  private ScaleAnimator getScaleAnimator() {
    if (scaleAnimator == null) {
      scaleAnimator = new ScaleAnimator(this);
    }
    return new ScaleAnimator(this);
  }


  @Override
  public String toString() {
    return "[movable-view]";
  }
}
