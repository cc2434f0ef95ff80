/*
 * Wraps a page's JSON array: get reads an item as text through optString, so an out-of-range index
 * does not throw.
 */
package com.uzmap.pkg.uzcore.data;

import org.json.JSONArray;

/**
 * A list that a page passed as a JSON array, read item by item as text.
 */
public class JsBundle {

    private final JSONArray items;

    public JsBundle(JSONArray items) {
        this.items = items;
    }

    public int size() {
        return items.length();
    }

    public String get(int index) {
        return items.optString(index);
    }
}
