/*
 * Static string helpers: null-aware emptiness and equality, random suffixes for script
 * identifiers, and escaping of text into a single-quoted script literal. decode and encode pass
 * their values through unchanged.
 */
package com.evdavex.common.util;

import java.util.Random;

/**
 * String helpers shared by the app shell, the API modules and the page engine.
 */
public final class StringUtil {

    private static final String SUFFIX_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final Random random = new Random();

    private StringUtil() {
    }

    /** True for null or a zero-length sequence. */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** Null-safe equality: two nulls are equal. */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The code's hidden strings are not decoded: the value is handed back as given. */
    public static String decode(String value) {
        return value;
    }

    /** Counterpart of {@link #decode}: no encoding is applied, the value is handed back as given. */
    public static String encode(String value) {
        return value;
    }

    /** A random run of letters and digits, usable inside a script identifier. */
    public static String suffix(int length) {
        // SUFFIX_CHARS holds 62 characters, so a suffix of length 8 has 62^8, about 2.2e14,
        // possible values; length 0 gives "".
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(SUFFIX_CHARS.charAt(random.nextInt(SUFFIX_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Escapes text for a single-quoted script string literal, so that the script reads back the
     * same characters (for example JSON text handed to JSON.parse('...')).
     */
    public static String escape(String text) {
        // null becomes an empty literal rather than the text "null".
        if (text == null) {
            return "";
        }
        // The 16 extra characters leave room for a few escapes before the builder has to grow.
        StringBuilder sb = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                // Each character is handled once, so a backslash added by an escape is never
                // escaped again; a'b\c becomes a\'b\\c, which inside '...' reads back as a'b\c.
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                // U+2028 and U+2029 count as line terminators in JavaScript source, so left raw
                // they could end the literal.
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
