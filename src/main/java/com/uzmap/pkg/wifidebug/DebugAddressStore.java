/*
 * Saves the wireless-debug TCP and HTTP addresses, and one timestamp per address, in the app's
 * default SharedPreferences. All callers share one instance.
 */
package com.uzmap.pkg.wifidebug;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 调试地址, sp保存
 */
public class DebugAddressStore {
    /**
     * Created by the first getInstance call and reused after that, so the context passed to any
     * later call is ignored.
     */
    private static DebugAddressStore instance;
    private SharedPreferences prefs;

    private DebugAddressStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static DebugAddressStore getInstance(Context context) {
        if (instance == null) {
            instance = new DebugAddressStore(context);
        }
        return instance;
    }

    public void setTcpAddress(String address) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("debug_tcp_address", address);
        // commit writes synchronously, so the value is stored by the time the setter returns.
        ed.commit();
    }

    public String getTcpAddress() {
        // Returns null until an address has been saved.
        return prefs.getString("debug_tcp_address", null);
    }

    public void setHttpAddress(String address) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString("debug_http_address", address);
        ed.commit();
    }

    public String getHttpAddress() {
        return prefs.getString("debug_http_address", null);
    }

    public void setLastTime(String address, long time) {
        SharedPreferences.Editor ed = prefs.edit();
        // The key is a fixed prefix followed by the address, so each address keeps its own time.
        // An address with no time stored reads back as 0.
        ed.putLong("last_time_" + address, time);
        ed.commit();
    }

    public long getLastTime(String address) {
        return prefs.getLong("last_time_" + address, 0);
    }
}
