/*
 * Holds four corner radii and clips a canvas to a rounded rectangle built from them. The clip
 * stays in effect until the canvas is restored.
 */
package com.evdavex.common.image;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Rounded corners for a view's content: drawing it clips the canvas to a rounded rectangle, so
 * what is drawn afterwards gets the corners.
 */
public class CornerShape {

    private final float[] radii = new float[8];
    private final Path path = new Path();

    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // addRoundRect reads x and y radius pairs for each corner, clockwise from top-left; equal
        // pairs give circular corners.
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
    }

    public void draw(Canvas canvas, RectF bounds) {
        // rewind clears the reused path before the new rectangle is added, so earlier shapes do
        // not accumulate.
        path.rewind();
        path.addRoundRect(bounds, radii, Path.Direction.CW);
        canvas.clipPath(path);
    }

    /**
     * Keeps what is drawn afterwards inside bounds.
     */
    public static void clipBounds(Canvas canvas, RectF bounds) {
        canvas.clipRect(bounds);
    }
}
