package com.dorrobex.border;

public class BorderColor extends BorderValue {
    public int bottom;
    public int top;
    public int right;
    public int left;

    public void set(int top, int right, int bottom, int left) {
        this.top = top;
        this.left = left;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public boolean hasBorder() {
        return true;
    }

    @Override
    public boolean isUniform() {
        // Compares each side with left through isSameColor, so transparent sides with different RGB
        // still count as uniform.
        return isSameColor(left, top) &&
                isSameColor(left, right) && isSameColor(left, bottom);
    }
    public String toString(){
        return "BorderColor[" +
        left +
        ", " +top +
        ", "+right +
        ", "+bottom +
        "]";
    }
}
