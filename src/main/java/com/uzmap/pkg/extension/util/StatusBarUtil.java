/*
 * Looks up the status bar height from the platform's own dimension resource by name; the context
 * argument plays no part.
 */
package com.uzmap.pkg.extension.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * The system status bar height.
 */
public final class StatusBarUtil {

    private StatusBarUtil() {
    }

    /**
     * The status bar height in pixels from the system dimension, or 0 when the system has none.
     * The context may be null: the value comes from the system resources.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // A name that the system lacks gives identifier 0, hence the 0 result.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
