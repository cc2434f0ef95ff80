/*
 * Builds one-line error text. For example, prefix "Read: " with a FileNotFoundException "a.txt"
 * gives "Read: FileNotFoundException: a.txt", and a null message appears as "null".
 */
package com.dorrobex.core.bridge;

public final class Errors {

    private Errors() {
    }

    /**
     * The message for a failure: the prefix, then the exception's class and message.
     */
    public static String format(String prefix, Exception e) {
        return prefix + e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
