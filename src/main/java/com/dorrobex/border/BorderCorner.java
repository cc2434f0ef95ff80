/*
 * Holds four corner radii and expands them into the eight-value x/y arrays that rounded-rectangle
 * paths take, ordered top-left, top-right, bottom-right, bottom-left. insetRadii also shrinks each
 * radius by the border widths beside it and clamps the result at zero.
 */
package com.dorrobex.border;

public class BorderCorner {
    public float topLeft = .0f;
    public float topRight = .0f;
    public float bottomLeft = 0.f;
    public float bottomRight = 0.f;


    /**
     * Arguments go clockwise from top-left, which is not the order the fields are declared in.
     */
    public void set(float leftTopRadius, float rightTopRadius, float rightBottomRadius, float leftBottomRadius) {
        this.topLeft = leftTopRadius;
        this.topRight = rightTopRadius;
        this.bottomRight = rightBottomRadius;
        this.bottomLeft = leftBottomRadius;
    }

    /**
     * Only values above 0.001 count, so zero, negative or tiny radii all mean no rounding.
     */
    public final boolean hasRadius() {
        return topLeft > 0.001f ||
                topRight > 0.001f ||
                bottomLeft > 0.001f ||
                bottomRight > 0.001f;
    }

    public final float[] toArray() {

        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    /**
     * Example: with topLeft 10, leftInset 4 and topInset 12, the top-left pair becomes x = 6 and y
     * = max(0, -2) = 0.
     */
    public final float[] insetRadii(float leftInset, float topInset, float rightInset, float bottomInset) {
        return new float[]{Math.max(0, topLeft - leftInset), Math.max(0, topLeft - topInset),
                Math.max(0, topRight - rightInset), Math.max(0, topRight - topInset),
                Math.max(0, bottomRight - rightInset), Math.max(0, bottomRight - bottomInset),
                Math.max(0, bottomLeft - leftInset), Math.max(0, bottomLeft - bottomInset)};
    }

    public String toString() {
        return "BorderCorner[" + topLeft + ", " + topRight + ", " + bottomLeft + ", " + bottomRight + "]";
    }
}
