/*
 * Holds four elliptical corners as BorderSize width/height pairs, all zero at first. set builds
 * new BorderSize objects rather than changing the old ones, and hasBorder reports whether any
 * corner has a real size.
 */
package com.dorrobex.border;

public class BorderCorners extends BorderValue {
    public BorderSize bottomLeft = new BorderSize(0, 0);
    public BorderSize bottomRight = new BorderSize(0, 0);
    public BorderSize topLeft = new BorderSize(0, 0);
    public BorderSize topRight = new BorderSize(0, 0);

    /**
     * Arguments are width/height pairs going clockwise from top-left. The fields are replaced, so
     * any BorderSize taken out earlier keeps its old values.
     */
    public void set(float widthTopLeft, float heightTopLeft, float widthTopRight, float heightTopRight, float widthBottomRight, float heightBottomRight, float widthBottomLeft, float heightBottomLeft) {
        this.topLeft = new BorderSize(widthTopLeft, heightTopLeft);
        this.topRight = new BorderSize(widthTopRight, heightTopRight);
        this.bottomRight = new BorderSize(widthBottomRight, heightBottomRight);
        this.bottomLeft = new BorderSize(widthBottomLeft, heightBottomLeft);
    }

    @Override
    public boolean hasBorder() {
        // A corner counts only when both its width and height exceed 0.001 (see
        // BorderSize.hasBorder).
        return this.topLeft.hasBorder() || this.topRight.hasBorder() || this.bottomRight.hasBorder() || this.bottomLeft.hasBorder();
    }

    public String toString() {
        return "corner[" + this.topLeft + "," + this.topRight + "," + this.bottomRight + "," + this.bottomLeft + "]";
    }
}
