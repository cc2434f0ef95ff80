/*
 * Collects key/value pairs in insertion order and turns them into a JSONObject when asked,
 * converting nested builders into nested objects one level at a time through recursion.
 */
package com.uzmap.pkg.uzcore.external;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a JSON object without checked exceptions; nested JsonParams become nested objects.
 */
public class JsonParams {

    /**
     * A LinkedHashMap keeps the keys in the order they were first put; putting a key again
     * replaces its value but keeps its place.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    /**
     * Returns this so calls chain, e.g. new JsonParams().put("a", 1).put("b", inner).
     */
    public JsonParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            // Nested builders are converted at each toJson call, so changes made to them after
            // they were put still show in the next result.
            Object value = e.getValue() instanceof JsonParams ? ((JsonParams) e.getValue()).toJson() : e.getValue();
            try {
                json.put(e.getKey(), value);
            } catch (JSONException ex) {
                // keys are never null here, and values JSONObject refuses (NaN) are left out
            }
        }
        return json;
    }
}
