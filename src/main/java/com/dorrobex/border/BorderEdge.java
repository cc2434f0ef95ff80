package com.dorrobex.border;

public class BorderEdge extends BorderValue {
    public float bottomWidth = 0.f;
    public float leftWidth = .0f;
    public float rightWidth = .0f;
    public float topWidth = .0f;

    /**
     * Maps leftTopWidth to leftWidth, rightTopWidth to topWidth, rightBottomWidth to rightWidth
     * and leftBottomWidth to bottomWidth.
     */
    public void set(float leftTopWidth, float rightTopWidth, float rightBottomWidth, float leftBottomWidth) {
        this.bottomWidth = leftBottomWidth;
        this.leftWidth = leftTopWidth;
        this.topWidth = rightTopWidth;
        this.rightWidth = rightBottomWidth;
    }

    /**
     * Rounds up, so a width of 0.2 still takes 1 px.
     */
    public int leftPx() {
        return (int) Math.ceil(leftWidth);
    }

    public int topPx() {
        return (int) Math.ceil(topWidth);
    }

    public int rightPx() {
        return (int) Math.ceil(rightWidth);
    }

    public int bottomPx() {
        return (int) Math.ceil(bottomWidth);
    }

    @Override
    public boolean hasBorder() {
        // Widths of 0.001 or less count as no border.
        return this.leftWidth > 0.001f ||
                this.topWidth > 0.001f ||
                this.rightWidth > 0.001f ||
                this.bottomWidth > 0.001f;
    }

    @Override
    public boolean isUniform() {
        // Uses exact float equality, not floatEquals.
        return this.bottomWidth == this.leftWidth && this.bottomWidth == this.topWidth &&
                this.bottomWidth == this.rightWidth;
    }
    public String toString(){
        return "BorderEdge[" +
        bottomWidth +
        ", " +leftWidth +
        ", "+topWidth +
        ", "+rightWidth +
        "]";
    }

}
