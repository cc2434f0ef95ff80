package com.evdavex.core.util;

import android.util.LruCache;

/**
 * A memory cache of bounded size that drops the least recently used entries first.
 */
public abstract class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }

    /**
     * The value for a key that is not cached, or null.
     */
    protected abstract V load(K key);

    protected abstract void onEntryRemoved(boolean evicted, K key, V oldValue, V newValue);

    @Override
    protected final V create(K key) {
        return load(key);
    }

    @Override
    protected final void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        onEntryRemoved(evicted, key, oldValue, newValue);
    }
}
