/*
 * Lets a view take four corner radii in pixels, clockwise from the top left, and do the rounding
 * itself.
 */
package com.dorrobex.engine.ui.widget.shape;

/**
 * A view that rounds its corners itself; the style binding gives it the radii in pixels.
 */
public interface CornerRadiusHost {

    void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft);
}
