/*
 * Static front over the SimpleStore singleton for values shared across the whole process; nothing
 * is kept beyond it.
 */
package com.uzmap.pkg.uzcore.shared;

import com.evdavex.storage.SimpleStore;

/**
 * Values the host and the pages share with the engine for the life of the process, in the
 * SimpleStore.
 */
public class GlobalData {

    public static void set(String key, Object value) {
        SimpleStore.getInstance().putIfNotNull(key, value);
    }

    /**
     * "" for a key that holds nothing.
     */
    public static Object get(String key) {
        return SimpleStore.getInstance().get(key);
    }
}
