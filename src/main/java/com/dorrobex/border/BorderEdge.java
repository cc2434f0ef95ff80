/*
 * Stores four float border widths. The Px accessors round each side up to whole pixels. hasBorder
 * is true when any side exceeds 0.001, and isUniform needs all four values to be exactly equal.
 */
package com.dorrobex.border;

public class BorderEdge extends BorderValue {
    public float left = 0.f;
    public float top = .0f;
    public float bottom = .0f;
    public float right = .0f;

    /**
     * Argument order is top, right, bottom, left, clockwise from the top.
     */
    public void set(float top, float right, float bottom, float left) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Math.ceil rounds up, so 0.3 gives 1 pixel and 1.2 gives 2. A negative value of -0.5 gives 0.
     */
    public int topPx() {
        return (int) Math.ceil(top);
    }

    public int rightPx() {
        return (int) Math.ceil(right);
    }

    public int bottomPx() {
        return (int) Math.ceil(bottom);
    }

    public int leftPx() {
        return (int) Math.ceil(left);
    }

    @Override
    public boolean hasBorder() {
        return this.top > 0.001f ||
                this.right > 0.001f ||
                this.bottom > 0.001f ||
                this.left > 0.001f;
    }

    @Override
    public boolean isUniform() {
        // This is plain float ==, so 1.0 and 1.00001 are not uniform here, unlike with
        // floatEquals.
        return this.left == this.top && this.left == this.right &&
                this.left == this.bottom;
    }
    public String toString(){
        return "BorderEdge[" +
        left +
        ", " +top +
        ", "+right +
        ", "+bottom +
        "]";
    }

}
