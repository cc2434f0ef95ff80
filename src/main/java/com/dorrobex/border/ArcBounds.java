/*
 * Sets a rectangle from a corner's left, top, width and height; for example (10, 20, 30, 40) gives
 * right 40 and bottom 60.
 */
package com.dorrobex.border;

import android.graphics.RectF;

/**
 * The box of a corner's ellipse.
 */
public class ArcBounds extends RectF {

    public void setBounds(float left, float top, float width, float height) {
        set(left, top, left + width, top + height);
    }
}
