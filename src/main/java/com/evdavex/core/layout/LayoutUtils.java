/*
 * Factories for the layout parameters of FrameLayout, RelativeLayout, LinearLayout and
 * WindowLayout. Each call returns a new object, so callers may change it freely.
 */
package com.evdavex.core.layout;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.widget.WindowLayout;

/**
 * Layout parameter factories.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /** Frame parameters that fill the parent. */
    public static FrameLayout.LayoutParams createParams() {
        return createParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * width and height are sizes in pixels, or ViewGroup.LayoutParams.MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2).
     */
    public static FrameLayout.LayoutParams createParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams createRelativeParams(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    /** Window parameters that fill the window. */
    public static WindowLayout.LayoutParams newWindowParams() {
        // Fills the WindowLayout in both directions.
        return new WindowLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static LinearLayout.LayoutParams createLinearParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }
}
