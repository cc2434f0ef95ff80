/*
 * Base for the border value types, with hasBorder and isUniform defaulting to false, plus static
 * helpers for comparing floats and colours and printing arrays.
 */
package com.dorrobex.border;

import com.dorrobex.core.util.ColorUtil;

public class BorderValue {
    public boolean hasBorder() {
        return false;
    }

    public boolean isUniform() {
        return false;
    }

    /**
     * NaN equals only NaN. Other values match within an absolute tolerance of 0.00001.
     */
    public static boolean floatEquals(float a, float b) {
        if (Float.isNaN(a) || Float.isNaN(b)) {
            return Float.isNaN(a) && Float.isNaN(b);
        }
        return Math.abs(b - a) < 0.00001f;
    }

    /**
     * Two colours whose ColorUtil.alpha is 0 match whatever their other channels hold. Otherwise
     * the full int values must be identical.
     */
    public static boolean isSameColor(int a, int b) {
        if (ColorUtil.alpha(a) == 0 && ColorUtil.alpha(b) == 0) {
            return true;
        }
        return a == b;
    }

    /**
     * A null array prints "[]" and null entries print as 0.
     */
    static String arrayToString(Object[] vals) {
        if (vals == null) {
            return "[]";
        }
        String result = "[";
        for (int i = 0; i < vals.length; ++i) {
            result += vals[i] == null ? 0 : vals[i];
            if (i != vals.length - 1) {
                result += ",";
            }
        }
        return result + "]";
    }
}
