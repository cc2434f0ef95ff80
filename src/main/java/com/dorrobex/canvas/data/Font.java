/*
 * Holds a font description with defaults of family sans-serif, size 10.5 and weight 400, and
 * derives bold, italic and small-caps flags from weight, style and variant.
 */
package com.dorrobex.canvas.data;

import android.graphics.Typeface;

public class Font {

    public static final Typeface DEFAULT_TYPEFACE = Typeface.SANS_SERIF;

    private String family;
    private Float size = 10.5f;
    private Integer weight = 400;
    private String style;
    private String variant;

    public Font() {
        family = "sans-serif";
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public Float getSize() {
        return size;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
    /**
     * weight is only ever set from an int, so unboxing it here cannot meet null.
     */
    public int getWeight() {
        return weight;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    /**
     * Weights of 700 and above count as bold, so 600 is not bold and 700 is.
     */
    public boolean isBold() {
        return weight >= 700 ? true : false;
    }

    /**
     * Exact, case-sensitive match; null, "normal" or "Italic" are not italic.
     */
    public boolean isItalic() {
        return style != null && (style.equals("italic") || style.equals("oblique")) ? true : false;
    }

    public boolean isSmallCaps() {
        return variant != null && variant.equals("small-caps") ? true : false;
    }

    /**
     * variant is not compared, so two fonts that differ only in small-caps are equal; each field
     * comparison treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Font font = (Font) o;

        if (family != null ? !family.equals(font.family) : font.family != null) return false;
        if (size != null ? !size.equals(font.size) : font.size != null) return false;
        if (style != null ? !style.equals(font.style) : font.style != null) return false;
        if (weight != null ? !weight.equals(font.weight) : font.weight != null) return false;

        return true;
    }

    /**
     * Hashes the same four fields that equals compares, so equal fonts always get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = family != null ? family.hashCode() : 0;
        result = 31 * result + (size != null ? size.hashCode() : 0);
        result = 31 * result + (weight != null ? weight.hashCode() : 0);
        result = 31 * result + (style != null ? style.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Font{" +
                "family=" + family +
                ", size=" + size +
                ", weight=" + weight +
                ", style=" + style +
                ", variant=" + variant +
                '}';
    }
}
