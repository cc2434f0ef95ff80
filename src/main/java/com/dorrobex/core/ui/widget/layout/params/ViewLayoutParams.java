/*
 * Passes width and height straight to ViewGroup.LayoutParams, with no margins or other fields.
 */
package com.dorrobex.core.ui.widget.layout.params;

import android.view.ViewGroup;

/**
 * The layout params of a view that an engine container holds without a layout node: its size
 * in pixels, or MATCH_PARENT / WRAP_CONTENT.
 */
public class ViewLayoutParams extends ViewGroup.LayoutParams {

    public ViewLayoutParams(int width, int height) {
        super(width, height);
    }
}
