/*
 * Converts between dp and pixels using the system display density.
 */
package com.dorrobex.engine.util;

import android.content.res.Resources;

/**
 * Converts between dp and pixels with the display density.
 */
public final class DensityUtils {

    /** The display density (pixels per dp), read when the class loads. */
    public static final float density = density();

    private DensityUtils() {
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Rounded: 10 dp at density 2.625 is 26.25 px, returned as 26.
        return Math.round(dp * density());
    }

    public static float dpToPx(float dp) {
        return dp * density();
    }

    public static int pxToDp(int px) {
        // Rounded: 27 px at density 2.625 is about 10.29 dp, returned as 10.
        return Math.round(px / density());
    }

    public static float pxToDp(float px) {
        return px / density();
    }
}
