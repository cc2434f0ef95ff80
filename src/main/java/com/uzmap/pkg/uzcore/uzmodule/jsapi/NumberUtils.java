/*
 * Parses argument text into an int, returning the fallback when the text is null or not an
 * integer.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

/**
 * Number parsing for module arguments.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The text as an int, or the fallback when it is missing or not a number. */
    public static int toInt(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        try {
            // Trimming makes " 42 " give 42, while "4.5" or a value past the int range throws and
            // gives the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
