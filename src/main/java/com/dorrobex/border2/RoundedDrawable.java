package com.dorrobex.border2;

import android.graphics.drawable.GradientDrawable;

/**
 * A content drawable that fills the whole border box and draws its own rounded corners and
 * stroke.
 */
public class RoundedDrawable extends GradientDrawable {
}
