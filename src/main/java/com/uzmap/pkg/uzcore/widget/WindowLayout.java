/*
 * A RelativeLayout whose LayoutParams add a fitBars flag, false until set, that code placing
 * children can read through isFitBars.
 */
package com.uzmap.pkg.uzcore.widget;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The layout of a window: its children may ask to sit between the window's bars.
 */
public class WindowLayout extends RelativeLayout {

    public WindowLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private boolean fitBars;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * A child that fits the bars is kept below the navigation bar and above the tab bar.
         */
        public void setFitBars(boolean fitBars) {
            this.fitBars = fitBars;
        }

        public boolean isFitBars() {
            return fitBars;
        }
    }
}
