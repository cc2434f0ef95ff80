/*
 * Applies tiling or corner radii to a drawable whose class supports them, and leaves any other
 * drawable as it is.
 */
package com.dorrobex.engine.view.drawable;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Applies tiling and corner radii to the drawables that can take them.
 */
public final class DrawableHelper {

    private DrawableHelper() {
    }

    /**
     * Tiles a bitmap drawable along each axis whose mode is not null.
     */
    public static void setTileMode(Drawable drawable, Shader.TileMode x, Shader.TileMode y) {
        // Drawables other than BitmapDrawable are not changed.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setTileModeXY(x, y);
        }
    }

    /**
     * Rounds a shape drawable's corners: radii top-left, top-right, bottom-right, bottom-left.
     */
    public static void setCornerRadii(Drawable drawable, float[] radii) {
        // GradientDrawable takes an x and a y radius for each corner, so each of the four values
        // is doubled: {4, 8, 0, 0} becomes {4, 4, 8, 8, 0, 0, 0, 0}. radii must have at least four
        // entries.
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setCornerRadii(new float[]{radii[0], radii[0], radii[1], radii[1],
                    radii[2], radii[2], radii[3], radii[3]});
        }
    }
}
