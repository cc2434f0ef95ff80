/*
 * Holds values by key in memory. put, remove and get are synchronized on the store, and flush
 * writes nothing anywhere.
 */
package com.evdavex.common.store;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values by key in a JSON object, kept in memory for the life of the process: a JSON object
 * takes no NaN or infinite number.
 */
public class KeyValueStore {

    private final JSONObject values = new JSONObject();

    public synchronized void put(String key, Object value) {
        try {
            // A value the JSON object refuses, such as NaN, is dropped with a printed stack trace,
            // and the key keeps its earlier value.
            values.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    public synchronized Object get(String key) {
        // opt gives null for a missing key, so a missing key and a key without a value look the
        // same to callers.
        return values.opt(key);
    }

    /**
     * Nothing is written elsewhere: the values live as long as the process.
     */
    public void flush() {
    }
}
