/*
 * Reads the whole screen's pixel size from the system display metrics on every call; nothing is
 * cached, so rotation is seen at once.
 */
package com.uzmap.pkg.uzcore;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels.
 */
public final class DisplayInfo {

    public final int width;
    public final int height;

    private DisplayInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The current screen size. */
    public static DisplayInfo get() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new DisplayInfo(metrics.widthPixels, metrics.heightPixels);
    }

    /** True when the screen is wider than it is high. */
    public static boolean isLandscape() {
        DisplayInfo info = get();
        // A square screen, with width equal to height, counts as portrait.
        return info.width > info.height;
    }
}
