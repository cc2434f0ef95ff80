/*
 * Splits lists separated by white space and parses lengths and integers from attribute and style
 * text. Bad input gives an empty array, null or 0 rather than an exception.
 */
package com.dorrobex.engine.util;

/**
 * Parsing helpers for the engine's attribute and style strings.
 */
public final class StringUtil {

    private static final String[] NONE = new String[0];

    private StringUtil() {
    }

    /** Splits on runs of whitespace; null or blank text gives no tokens. */
    public static String[] split(String text) {
        if (text == null || text.trim().isEmpty()) {
            return NONE;
        }
        // Trimming first keeps leading white space from producing an empty first token.
        return text.trim().split("\\s+");
    }

    /**
     * Parses "auto", "contain", "cover", a percentage ("50%") or a length with an optional "px"
     * unit ("12", "12px"). Anything else gives null.
     */
    public static Length parseLength(String text) {
        if (text == null) {
            return null;
        }
        // Case is ignored, so "AUTO" and "Cover" match as well.
        String s = text.trim().toLowerCase();
        switch (s) {
            case "auto": return new Length(2, -2);
            case "contain": return new Length(2, -16);
            case "cover": return new Length(2, -15);
        }
        int type = 1;
        // The unit is removed before parsing: "50%" gives type 3 with 0.5, "12px" and "12" give
        // type 1 with 12, and "12em" fails to parse and gives null.
        if (s.endsWith("%")) {
            type = 3;
            s = s.substring(0, s.length() - 1);
        } else if (s.endsWith("px")) {
            s = s.substring(0, s.length() - 2);
        }
        try {
            float value = Float.parseFloat(s.trim());
            return new Length(type, type == 3 ? value / 100f : value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Parses an integer, dropping any fraction; missing or unparsable text gives 0. */
    public static Integer parseInteger(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Whole numbers parse directly. "3.7" falls back to a float and is truncated toward
            // zero to 3, and "-2.9" to -2.
            return Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Float.parseFloat(text.trim());
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }
}
