package com.uzmap.pkg.uzcore.external;

import android.view.View;

/**
 * View settings used by the windows and dialogs.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Draws the view on a layer of the given type (View.LAYER_TYPE_*).
     */
    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }
}
