/*
 * Tests single characters against the ASCII ranges used to tell a number's characters from its
 * unit in CSS values.
 */
package com.evdavex.core.text;

/**
 * Character classes used when reading CSS tokens such as "12px" or "-1.5em".
 */
public final class CharUtil {

    private CharUtil() {
    }

    /** A digit, a sign or a decimal point. */
    public static boolean isNumberStart(char c) {
        // In "-1.5em" this accepts '-', '1', '.' and '5'; 'e' is not accepted here, so it falls to
        // isUnitEnd.
        return (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+';
    }

    /** A letter of a unit name, or '%'. */
    public static boolean isUnitEnd(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '%';
    }
}
