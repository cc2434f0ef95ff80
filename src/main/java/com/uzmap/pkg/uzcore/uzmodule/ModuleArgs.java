/*
 * Wraps the JSON arguments of a module call and reads them through JSONObject's opt methods, which
 * give the fallback when a key is missing or holds a value that cannot be converted. A null
 * argument object becomes an empty one, so every getter works without null checks.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.data.JsBundle;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The arguments of a module call, read by key with a fallback.
 */
public class ModuleArgs {

    protected final JSONObject args;

    public ModuleArgs(JSONObject args) {
        // An empty object stands in for null, so every lookup finds nothing and gives its
        // fallback.
        this.args = args != null ? args : new JSONObject();
    }

    public String getUrl() {
        // Null when "url" is missing or JSON null.
        return optString("url", null);
    }

    public final String optString(String key) {
        // A missing key gives "", and a JSON null gives the text "null".
        return args.optString(key);
    }

    public final String optString(String key, String fallback) {
        // isNull is checked first because JSONObject.optString turns a JSON null into "null"; here
        // {"k":null} and a missing "k" both give the fallback.
        return args.isNull(key) ? fallback : args.optString(key, fallback);
    }

    public final int optInt(String key) {
        // 0 when the key is missing or cannot be read as a number.
        return args.optInt(key);
    }

    public final int optInt(String key, int fallback) {
        // Numeric strings convert and fractions are cut off, e.g. "12" gives 12 and 3.7 gives 3.
        return args.optInt(key, fallback);
    }

    public final double optDouble(String key, double fallback) {
        return args.optDouble(key, fallback);
    }

    public final long optLong(String key, long fallback) {
        return args.optLong(key, fallback);
    }

    public final boolean optBoolean(String key, boolean fallback) {
        // A boolean value, or the string "true" or "false", converts; anything else gives the
        // fallback.
        return args.optBoolean(key, fallback);
    }

    public final boolean isNull(String key) {
        // True both for a missing key and for an explicit JSON null.
        return args.isNull(key);
    }

    public final boolean has(String key) {
        // True even when the key holds JSON null.
        return args.has(key);
    }

    public final Object opt(String key) {
        return args.opt(key);
    }

    public final JSONArray optJSONArray(String key) {
        return args.optJSONArray(key);
    }

    /**
     * The array under key, or null when the key holds none.
     */
    public final JsBundle optJSONBundle(String key) {
        JSONArray items = args.optJSONArray(key);
        // A key holding a value that is not an array also gives null.
        return items != null ? new JsBundle(items) : null;
    }
}
