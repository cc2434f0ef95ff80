package com.uzmap.pkg.uzcore.shared;

import java.util.Hashtable;

/**
 * Values the host shares with the engine for the life of the process.
 */
public class GlobalData {

    private static final Hashtable<String, Object> data = new Hashtable<String, Object>();

    public static void set(String key, Object value) {
        if (value == null) {
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    public static Object get(String key) {
        return data.get(key);
    }
}
