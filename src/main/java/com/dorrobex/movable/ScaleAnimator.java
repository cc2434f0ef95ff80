/*
 * Wraps a one-shot ScaleAnimation on a target view, set up by scaleTo, given an optional end
 * action, and started with start; the calls chain in that order. The animation scales about the
 * top-left corner for 350 ms and keeps its final transform until the end callback runs the end
 * action once and clears the animation.
 */
package com.dorrobex.movable;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

class ScaleAnimator {

  private ScaleAnimation animation;
  private final View target;
  private Runnable endAction;

  ScaleAnimator(View target) {
    this.target = target;
  }

  final ScaleAnimator scaleTo(float fx, float tx, float fy, float ty) {
    // Pivot 0,0 in absolute pixels anchors the top-left corner, which MovableArea keeps fixed in
    // layout.
    this.animation = new ScaleAnimation(fx, tx, fy, ty, 0, 0);
    this.animation.setDuration(350);
    this.animation.setFillEnabled(true);
    this.animation.setFillAfter(true);//keep the transformation in its last state
    this.animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (endAction != null) {
          endAction.run();
          endAction = null;
        }
        // Cleared after the end action, so the frame is resized before the kept transform is
        // removed.
        target.clearAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    return this;
  }

  final ScaleAnimator setEndAction(Runnable endAction) {
    this.endAction = endAction;
    return this;
  }

  final void start() {
    // Without an earlier scaleTo, start does nothing.
    if (this.animation != null) {
      target.startAnimation(animation);
    }
  }

}
