/*
 * Width/height pair for one elliptical corner, with pixel accessors that round up with Math.ceil.
 */
package com.dorrobex.border;

public class BorderSize extends BorderValue {
    public float height = 0.f;
    public float width = 0.f;


    public BorderSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public int widthPx() {
        return (int) Math.ceil(this.width);
    }

    public int heightPx() {
        return (int) Math.ceil(this.height);
    }

    @Override
    public boolean hasBorder() {
        // Both sides must exceed 0.001, so a corner of width 5 and height 0 has no border.
        return this.width > 0.001f && this.height > 0.001f;
    }

    @Override
    public boolean isUniform() {
        // Compares after rounding up, so 2.1 and 2.9 both become 3 and count as uniform.
        return widthPx() == heightPx();
    }

    /**
     * A null argument gives false. Sizes are compared in rounded-up pixels, not raw floats.
     */
    public boolean sameSize(BorderSize size) {
        return size != null && size.widthPx() == widthPx() && size.heightPx() == heightPx();
    }
    public String toString(){
        return "size["+width+","+height+"]";
    }
}
