/*
 * Adapts Animation.AnimationListener so subclasses implement only onFinished, which onAnimationEnd
 * calls. Start and repeat events are ignored, so a repeating animation reaches onFinished only at
 * its end.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.animation.Animation;

/**
 * An animation listener that hears only the end of the animation.
 */
public abstract class AnimationFinishListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        onFinished();
    }

    public abstract void onFinished();
}
