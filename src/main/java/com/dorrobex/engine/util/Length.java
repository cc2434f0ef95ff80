/*
 * Holds a parsed length as a type code and a float value, in the form StringUtil.parseLength
 * produces.
 */
package com.dorrobex.engine.util;

/**
 * A parsed CSS length. Type 1 is a length in dp ("12", "12px"), type 2 a keyword whose int value
 * is a scale mode (auto -2, contain -16, cover -15), type 3 a fraction of the bounds ("50%" is
 * 0.5).
 */
public final class Length {

    private final int type;
    private final float value;

    public Length(int type, float value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int intValue() {
        // Rounds half up, so a type 3 fraction of 0.5 gives 1 and 0.4 gives 0.
        return Math.round(value);
    }

    public float floatValue() {
        return value;
    }
}
