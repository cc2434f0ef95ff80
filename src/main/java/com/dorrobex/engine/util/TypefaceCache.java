/*
 * Maps font family names to Typefaces in one static map for the whole process.
 */
package com.dorrobex.engine.util;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded by the page, by family name.
 */
public final class TypefaceCache {

    private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

    private TypefaceCache() {
    }

    /** The loaded typeface of the family, or null when none was loaded. */
    public static synchronized Typeface get(String family) {
        // Synchronized on the class, so lookups wait for any other synchronized access to the map.
        // A null family returns null without a lookup.
        return family == null ? null : typefaces.get(family);
    }
}
