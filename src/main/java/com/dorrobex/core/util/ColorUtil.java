/*
 * Converts CSS colour strings into packed ARGB ints and splits them back into channels. parse
 * handles short hex itself, rgb() and rgba() by splitting and clamping components, and
 * "transparent" directly; it leaves long hex and names to Color.parseColor. Every failure becomes
 * ColorParseException, which parseColor turns into a fallback and isColor into false.
 */
package com.dorrobex.core.util;

import android.graphics.Color;

/**
 * Parses CSS color strings and splits ARGB colors into channels.
 */
public final class ColorUtil {

    /** The default border color, opaque black. */
    public static final int DEFAULT_COLOR = 0xFF000000;

    private ColorUtil() {
    }

    public static int alpha(int color) {
        // The unsigned shift keeps alpha in 0..255. A signed shift would give -1 for 0xFF000000.
        return color >>> 24;
    }

    public static int red(int color) {
        return (color >> 16) & 0xFF;
    }

    public static int green(int color) {
        return (color >> 8) & 0xFF;
    }

    public static int blue(int color) {
        return color & 0xFF;
    }

    public static int argb(int alpha, int red, int green, int blue) {
        // The inputs are not masked, so each channel must already be in 0..255.
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Parses "#rgb", "#rrggbb", "#aarrggbb", "rgb(r, g, b)", "rgba(r, g, b, a)" with a from 0 to
     * 1, "transparent" and the color names that {@link Color#parseColor} knows.
     */
    public static int parse(String value) throws ColorParseException {
        if (value == null) {
            throw new ColorParseException(null);
        }
        // Trimmed and lower-cased, so " #FFF " and "RGB(1,2,3)" parse too.
        String s = value.trim().toLowerCase();
        try {
            if (s.length() == 4 && s.charAt(0) == '#') {
                int r = Integer.parseInt(s.substring(1, 2), 16);
                int g = Integer.parseInt(s.substring(2, 3), 16);
                int b = Integer.parseInt(s.substring(3, 4), 16);
                // Multiplying by 17 doubles each hex digit, turning 0xA into 0xAA, so "#a0f" gives
                // 0xFFAA00FF.
                return argb(0xFF, r * 17, g * 17, b * 17);
            }
            if (s.startsWith("rgb") && s.endsWith(")")) {
                // Takes the text between the first '(' and the final ')': "rgba(255, 0, 0, 0.5)"
                // gives the parts 255, 0, 0 and 0.5.
                String[] parts = s.substring(s.indexOf('(') + 1, s.length() - 1).split(",");
                // rgba is detected by prefix, so "rgb(...)" with four parts and "rgba(...)" with
                // three are both rejected.
                boolean hasAlpha = s.startsWith("rgba");
                if (parts.length != (hasAlpha ? 4 : 3)) {
                    throw new ColorParseException(value);
                }
                // Alpha is clamped to 0..1 and then scaled: 0.5 gives round(127.5) = 128.
                int a = hasAlpha ? Math.round(clamp(Float.parseFloat(parts[3].trim()), 1f) * 255) : 0xFF;
                return argb(a, channel(parts[0]), channel(parts[1]), channel(parts[2]));
            }
            if (s.equals("transparent")) {
                return Color.TRANSPARENT;
            }
            // Color.parseColor handles #rrggbb, #aarrggbb and colour names, and throws
            // IllegalArgumentException for anything else.
            return Color.parseColor(s);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // NumberFormatException from parseInt or parseFloat is an IllegalArgumentException, so
            // it also lands here.
            throw new ColorParseException(value);
        }
    }

    /** As {@link #parse(String)}, with the fallback for a value that is not a color. */
    public static Integer parseColor(String value, Integer fallback) {
        try {
            return parse(value);
        } catch (ColorParseException e) {
            return fallback;
        }
    }

    /** True when the value parses as a color. */
    public static boolean isColor(String value) {
        return parseColor(value, null) != null;
    }

    private static int channel(String part) {
        // Channels are decimal, clamped to 0..255 and rounded: "300" gives 255, "12.6" gives 13
        // and "-4" gives 0.
        return Math.round(clamp(Float.parseFloat(part.trim()), 255f));
    }

    private static float clamp(float v, float max) {
        return Math.max(0f, Math.min(max, v));
    }
}
