/*
 * A single-method callback run when an animation ends.
 */
package com.uzmap.pkg.uzcore.external;

/**
 * Called once when an animation has ended.
 */
public interface AnimationEndCallback {

    void onEnd();
}
