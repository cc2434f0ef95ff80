/*
 * LRU cache of drawable/bitmap entries keyed by string, capped at 15 entries because every entry
 * has size 1. When an entry is pushed out for space, its bitmap is recycled.
 */
package com.dorrobex.border2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import android.util.LruCache;

class BitmapCache extends LruCache<String, BitmapCache.CacheEntry>{

    public BitmapCache() {
        super(15);
    }

    @Override
    protected final int sizeOf(String key, CacheEntry value){
        return 1;
    }

    @Override
    protected final void entryRemoved(boolean evicted, String key, CacheEntry oldValue, CacheEntry newValue) {
        // evicted is true only for removals made to free space. Entries dropped through remove()
        // or replaced by put keep their bitmap unrecycled.
        if(evicted && oldValue != null){
            oldValue.recycle();
        }
    }

    static class CacheEntry{
        Drawable drawable;
        Bitmap bitmap;
        void recycle(){
            if(bitmap != null){
                bitmap.recycle();
            }
        }
    }
}
