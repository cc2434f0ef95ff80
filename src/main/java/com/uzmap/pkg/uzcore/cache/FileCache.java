/*
 * Keeps file contents in memory, up to a budget counted in bytes, keyed by the hex hashCode of the
 * URL. getOrLoad reads a file through FileUtil, decodes it when EngineHelper reports it encoded,
 * and stores it. readBytes can then return it without reading the file again. getInstance creates
 * one shared instance on first call, and the reading and storing methods lock on the instance they
 * are called on.
 */
package com.uzmap.pkg.uzcore.cache;

import android.os.Build;

import com.evdavex.common.util.FileUtil;
import com.evdavex.core.util.MemoryCache;
import com.uzmap.pkg.extension.util.SdkVersion;
import com.uzmap.pkg.uzcore.engine.EngineHelper;

public class FileCache extends MemoryCache<String, CacheEntry> {

	private static FileCache instance;

	public static FileCache getInstance() {
		if (instance == null) {
			instance = new FileCache();
		}
		return instance;
	}

	public FileCache() {
		// The budget is 3,145,728, counted by sizeOf as value.size().
		super(3 * 1024 * 1024);
	}

	private String toKey(String url) {
		String key = "";
		try {
			// URLs whose hashCode values collide map to the same key, and a later store replaces
			// the earlier entry.
			key = Integer.toHexString(url.hashCode());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return key;
	}

	public synchronized void clearAll() {
		evictAll();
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

	private byte[] loadFromSource(String url) {
		return FileUtil.readBytes(url);
	}

	/**
	 * Reads from source on every call, even when an entry for the path already exists; only
	 * readBytes serves the stored copy.
	 */
	public final byte[] getOrLoad(final String path) {
		// Old platform levels get an empty result instead of the file
		if (SdkVersion.level <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			// This array is never stored, so on these levels readBytes for the path still misses
			// unless something else stored it.
			return new byte[0];
		}

		byte[] bytes = loadFromSource(path);
		// Null or zero-length reads return null and are never cached.
		if (bytes != null && bytes.length > 0) {
			// Encoded content is stored decoded
			if (EngineHelper.isEncoded(bytes)) {
				bytes = EngineHelper.decode(bytes);
			}
			// The entry is keyed by the original path, so a later readBytes(path) returns the
			// decoded bytes.
			storeBytes(path, bytes);
			return bytes;
		}

		return null;
	}
}
