/*
 * Wraps cached bytes; size() charges their length, or 0 for a null array.
 */
package com.uzmap.pkg.uzcore.cache;

/**
 * Cached file bytes, charged by their length.
 */
public class CacheEntry {

    public final byte[] data;

    public CacheEntry(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data != null ? data.length : 0;
    }
}
