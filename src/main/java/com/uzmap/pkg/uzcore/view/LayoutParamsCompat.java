/*
 * Holds the relative layout params that frames and windows are laid out with. RelativeParams is a
 * plain RelativeLayout size plus a fixed flag set through setFixed.
 */
package com.uzmap.pkg.uzcore.view;

import android.widget.RelativeLayout;

/**
 * Layout params of frames and windows.
 */
public class LayoutParamsCompat {

    /**
     * Relative layout params that may be fixed: a fixed frame keeps its place when the window
     * scrolls or resizes.
     */
    public static class RelativeParams extends RelativeLayout.LayoutParams {

        private boolean fixed;

        public RelativeParams(int width, int height) {
            super(width, height);
        }

        public void setFixed(boolean fixed) {
            this.fixed = fixed;
        }
    }
}
