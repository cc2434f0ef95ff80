/*
 * Supplies RichTextParser with its scale from a TextView, which it reads on each call so that a
 * later text size change is picked up.
 */
package com.dorrobex.text.span;

import android.widget.TextView;

/**
 * The scale of relative sizes in a view's rich text: one em, the view's text size in pixels.
 */
class ViewScaleProvider implements RichTextParser.ScaleProvider {

    private final TextView view;

    ViewScaleProvider(TextView view) {
        this.view = view;
    }

    @Override
    public float getScale() {
        return view.getTextSize();
    }
}
