/*
 * Holds one answer value and encodes it in quote() as a one-letter type tag followed by its text.
 * The overloaded constructors box primitives, so quote chooses the tag by the value's runtime
 * type, not by which constructor was called.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The synchronous answer of an api call. quote() gives the tagged text that the page's $b
 * decodes: s text, t / f, N (null), n number, J JSON.
 */
public class ModuleResult {

    private final Object value;

    public ModuleResult() {
        this.value = null;
    }

    /**
     * The int is boxed to an Integer, so quote gives "n" plus its digits.
     */
    public ModuleResult(int value) {
        this.value = value;
    }

    public ModuleResult(long value) {
        this.value = value;
    }

    public ModuleResult(boolean value) {
        this.value = value;
    }

    public ModuleResult(String value) {
        this.value = value;
    }

    public ModuleResult(JSONObject value) {
        this.value = value;
    }

    public ModuleResult(JSONArray value) {
        this.value = value;
    }

    public ModuleResult(Object value) {
        this.value = value;
    }

    public String quote() {
        // JSONObject.NULL counts as null, so a JSON null answer also reads "N".
        if (value == null || value == JSONObject.NULL) {
            return "N";
        } else if (value instanceof Boolean) {
            return (Boolean) value ? "t" : "f";
        } else if (value instanceof Number) {
            // The number's own toString follows the tag: 42 gives "n42" and 1.5 gives "n1.5".
            return "n" + value;
        } else if (value instanceof JSONObject || value instanceof JSONArray) {
            // Compact JSON follows the tag, e.g. {"a":1} gives J{"a":1}.
            return "J" + value;
        }
        // Every other value is sent as text through its toString, e.g. "hi" gives "shi".
        return "s" + value;
    }
}
