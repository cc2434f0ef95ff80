/*
 * A checked exception whose message quotes the bad input, or "null" when the input was null.
 */
package com.dorrobex.core.util;

/**
 * Thrown when a string is not a color that {@link ColorUtil#parse(String)} understands.
 */
public class ColorParseException extends Exception {

    public ColorParseException(String value) {
        super("Unknown color: " + value);
    }
}
