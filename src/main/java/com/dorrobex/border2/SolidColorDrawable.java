/*
 * Paints its bounds in a single colour, as a ColorDrawable built from the given colour; the class
 * adds nothing beyond its constructor.
 */
package com.dorrobex.border2;

import android.graphics.drawable.ColorDrawable;

/**
 * A drawable that paints its bounds in one colour; a tint set on it paints over that colour in
 * the tint's mode.
 */
public class SolidColorDrawable extends ColorDrawable {

    public SolidColorDrawable(int color) {
        super(color);
    }
}
