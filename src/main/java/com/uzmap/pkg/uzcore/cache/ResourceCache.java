/*
 * Keeps file bytes in memory, keyed by a hex hash of their path or URL and bounded by a size
 * budget. loadAndCache reads a file from disk and stores it, and readBytes returns it later;
 * readBytes and storeBytes are synchronized on the shared instance.
 */
package com.uzmap.pkg.uzcore.cache;

import com.evdavex.common.util.FileUtil;
import com.evdavex.core.util.MemoryCache;

public class ResourceCache extends MemoryCache<String, CacheEntry> {

	private static ResourceCache instance;

	public static ResourceCache getInstance() {
		if (instance == null) {
			instance = new ResourceCache();
		}
		return instance;
	}

	public ResourceCache() {
		// The budget is 3 * 1024 * 1024 = 3,145,728, counted in the units that sizeOf returns for
		// each entry.
		super(3 * 1024 * 1024);
	}

	private String toKey(String url) {
		String key = "";
		try {
			// For example, a url whose hashCode is 255 gets the key "ff". A null url throws here,
			// the exception is caught, and the initial key is returned.
			key = Integer.toHexString(url.hashCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	/**
	 * Drops every cached resource.
	 */
	public static void clear() {
		getInstance().evictAll();
	}

	public synchronized byte[] readBytes(String url) {
		String key = toKey(url);
		CacheEntry entry = get(key);
		return entry != null? entry.data : null;
	}

	public synchronized void storeBytes(final String url, byte[] bytes) {
		final String key = toKey(url);
		CacheEntry entry = new CacheEntry(bytes);
		put(key, entry);
	}

	@Override
	protected CacheEntry load(String url) {
		return null;
	}

	@Override
	protected void onEntryRemoved(boolean evicted, String key,
			CacheEntry oldValue, CacheEntry newValue) {
	}

	@Override
	protected int sizeOf(String key, CacheEntry value) {
		if (value == null) {
			return 0;
		}
	
		return value.size();
	}

	public final byte[] loadAndCache(final String path){
		byte[] bytes = FileUtil.readBytes(path);
		// A failed read returns null and leaves the cache unchanged.
		if (bytes != null) {
			storeBytes(path, bytes);
		}
		return bytes;
	}
}
