/*
 * Lazy singleton that stores host-given strings in the private "uz_settings" preferences file, one
 * key per setting.
 */
package com.uzmap.pkg.uzcore.shared;

import android.content.Context;
import android.content.SharedPreferences;

import com.uzmap.pkg.uzcore.AppConfig;

/**
 * Settings the host gives the engine, kept across starts.
 */
public class Settings {

    private static Settings instance;

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public void put(String key, String value) {
        Context context = AppConfig.get().getContext();
        SharedPreferences prefs = context.getSharedPreferences("uz_settings", Context.MODE_PRIVATE);
        // apply makes the value visible to readers at once and writes the file in the background,
        // so put never blocks on disk.
        prefs.edit().putString(key, value).apply();
    }
}
