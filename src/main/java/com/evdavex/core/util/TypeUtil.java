/*
 * Turns loosely typed values into Boolean, with null meaning "not a recognisable boolean".
 */
package com.evdavex.core.util;

/**
 * Converts attribute values to booleans.
 */
public final class TypeUtil {

    private TypeUtil() {
    }

    /**
     * A Boolean as it is, a number as non-zero, the strings "true"/"false" (any case, trimmed) and
     * "1"/"0"; any other value gives null.
     */
    public static Boolean parseBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Any non-zero number is true, so 0.5 and -3 give true and 0 and 0.0 give false.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            // Trimming first lets " TRUE " and "1 " match; any other text, such as "yes" or "",
            // reaches the final null.
            String s = ((String) value).trim();
            if (s.equalsIgnoreCase("true") || s.equals("1")) {
                return Boolean.TRUE;
            }
            if (s.equalsIgnoreCase("false") || s.equals("0")) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /** As {@link #parseBoolean(Object)}, with false for a value that is not a boolean. */
    public static Boolean toBoolean(Object value) {
        // Comparing against TRUE folds both FALSE and null into false, so "maybe" and 0 both give
        // false.
        return Boolean.TRUE.equals(parseBoolean(value));
    }
}
