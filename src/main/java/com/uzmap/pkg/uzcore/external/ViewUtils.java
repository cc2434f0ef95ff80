/*
 * Sets a view's layer type while always passing null for the Paint.
 */
package com.uzmap.pkg.uzcore.external;

import android.view.View;

/**
 * View settings that need no paint.
 */
public class ViewUtils {

    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }
}
