package com.dorrobex.border;

public class BorderColor extends BorderValue {
    public int bottomColor;
    public int leftColor;
    public int rightColor;
    public int topColor;

    /**
     * Parameters come in the order left, right, bottom, top, not in field order.
     */
    public void set(int left, int right, int bottom, int top) {
        this.leftColor = left;
        this.topColor = top;
        this.rightColor = right;
        this.bottomColor = bottom;
    }

    @Override
    public boolean hasBorder() {
        return true;
    }

    @Override
    public boolean isUniform() {
        // Compares each side with top through isSameColor, so transparent sides with different RGB
        // still count as uniform.
        return isSameColor(topColor, leftColor) &&
                isSameColor(topColor, rightColor) && isSameColor(topColor, bottomColor);
    }
    public String toString(){
        return "BorderColor[" +
        topColor +
        ", " +leftColor +
        ", "+rightColor +
        ", "+bottomColor +
        "]";
    }
}
