/*
 * Stores text values by key, with each domain kept in its own private preferences file that
 * prefs(domain) names and opens. Every read and write goes through that lookup, writes are saved
 * with apply, and the size methods report kilobytes counted from characters.
 */
package com.uzmap.pkg.uzcore.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.uzmap.pkg.uzcore.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's key/value storage: text values by key, in domains (null is the default domain), kept
 * in the app's preferences. Sizes are in KB.
 */
public class StorageManager {

    private static final String FILE = "uz_storage";
    /**
     * 10 * 1024 KB, that is 10 MB.
     */
    private static final long LIMIT_KB = 10 * 1024;

    private static StorageManager instance;

    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    private SharedPreferences prefs(String domain) {
        // Domain "user" uses file "uz_storage_user" and null uses "uz_storage"; an empty domain
        // gives "uz_storage_", a file of its own.
        String name = domain != null ? FILE + "_" + domain : FILE;
        return AppConfig.getInstance().getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getItem(String domain, String key) {
        return getItemOrDefault(domain, key, null);
    }

    public String getItemOrDefault(String domain, String key, String def) {
        // Gives def when the key is absent; this class only ever writes strings, so every value it
        // stored reads back as a string.
        return prefs(domain).getString(key, def);
    }

    public void setItem(String domain, String key, String value) {
        prefs(domain).edit().putString(key, value).apply();
    }

    public void removeItem(String domain, String key) {
        prefs(domain).edit().remove(key).apply();
    }

    public void clear(String domain) {
        prefs(domain).edit().clear().apply();
    }

    public List<String> getKeys(String domain) {
        // A copy of the key set, in no set order, so callers may change the list without touching
        // storage.
        return new ArrayList<String>(prefs(domain).getAll().keySet());
    }

    public long getLimitSize() {
        return LIMIT_KB;
    }

    /**
     * The characters of the domain's keys and values, in KB.
     */
    public long getCurrentSize(String domain) {
        long chars = 0;
        for (Map.Entry<String, ?> entry : prefs(domain).getAll().entrySet()) {
            // Counts characters, not bytes; every value is measured through String.valueOf.
            chars += entry.getKey().length() + String.valueOf(entry.getValue()).length();
        }
        // Rounds up to whole KB: 0 characters give 0, 1 to 1024 give 1, and 1025 give 2.
        return (chars + 1023) / 1024;
    }
}
