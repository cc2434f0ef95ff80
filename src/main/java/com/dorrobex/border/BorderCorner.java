package com.dorrobex.border;

public class BorderCorner {
    public float leftRadius = .0f;
    public float topRadius = .0f;
    public float rightRadius = 0.f;
    public float bottomRadius = 0.f;


    /**
     * Each field holds a corner, not a side: leftRadius is top-left, topRadius top-right,
     * bottomRadius bottom-right, rightRadius bottom-left.
     */
    public void set(float leftTopRadius, float rightTopRadius, float rightBottomRadius, float leftBottomRadius) {
        this.leftRadius = leftTopRadius;
        this.topRadius = rightTopRadius;
        this.bottomRadius = rightBottomRadius;
        this.rightRadius = leftBottomRadius;
    }

    public final boolean hasRadius() {
        return leftRadius > 0.001f ||
                topRadius > 0.001f ||
                rightRadius > 0.001f ||
                bottomRadius > 0.001f;
    }

    public final float[] toArray() {

        // Each radius appears twice, as its x and its y value.
        return new float[]{leftRadius, leftRadius, topRadius, topRadius, bottomRadius, bottomRadius, rightRadius, rightRadius};
    }

    /**
     * Each value is clamped at 0, so an inset larger than its radius gives a square corner. For
     * example, radius 4 with inset 6 gives 0, not -2.
     */
    public final float[] insetRadii(float xInset, float yInset, float bottomInset, float rightInset) {
        return new float[]{Math.max(0, leftRadius - xInset), Math.max(0, leftRadius - yInset),
                Math.max(0, topRadius - bottomInset), Math.max(0, topRadius - yInset),
                Math.max(0, bottomRadius - bottomInset), Math.max(0, bottomRadius - rightInset),
                Math.max(0, rightRadius - xInset), Math.max(0, rightRadius - rightInset)};
    }

    public String toString() {
        return "BorderCorner[" + leftRadius + ", " + topRadius + ", " + rightRadius + ", " + bottomRadius + "]";
    }
}
