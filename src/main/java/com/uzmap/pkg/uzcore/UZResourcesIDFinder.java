/*
 * Looks drawables up by name through the app context that AppConfig holds, so AppConfig must have
 * that context before any call.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Finds the app's own resources by name.
 */
public class UZResourcesIDFinder {

    /**
     * The id of the app's drawable of that name, or 0 when it has none.
     */
    public static int getResDrawableID(String name) {
        Context context = AppConfig.get().getContext();
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
