/*
 * Brings a view's visibility in line with the display value of the layout node found for it.
 */
package com.dorrobex.core.component.util;

import android.view.View;

import com.dorrobex.engine.layout.node.LayoutNode;

/**
 * Helpers for engine views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Brings the view's visibility in line with its layout node when it comes into a window: a
     * node with display "none" hides the view.
     */
    public static void apply(View view) {
        LayoutNode node = LayoutNode.find(view);
        // A view with no layout node keeps its visibility. Any display other than 1 makes the view
        // VISIBLE, even if it was set INVISIBLE elsewhere.
        if (node != null) {
            view.setVisibility(node.getDisplay() == 1 ? View.GONE : View.VISIBLE);
        }
    }
}
