/*
 * Keeps key-value pairs as tagged strings in SharedPreferences through one shared instance and a
 * single reused editor. put prefixes numbers with [N] and booleans with [B], and get strips the
 * tag and parses the value back. Every put or delete commits synchronously before returning.
 */
package com.evdavex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.external.ContextModes;

/**
 * 对SharedPreferences存储进行封装<br/>
 * 存储在"UzSimpleStorage"中<br/>
 *
 */
public class PreferenceStore {

    private static PreferenceStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("UzSimpleStorage", ContextModes.PREFERENCES_MODE);
        editor = prefs.edit();
    }

    public static PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore(AppConfig.getInstance().getContext());
        }
        return instance;
    }

    public final void put(String key, Object obj) {
        if (obj == null) {
            remove(key);
            return;
        }
        String value = "";
        // Anything else is stored via toString(); e.g. 5 becomes "[N]5" and true becomes
        // "[B]true".
        if (obj instanceof Number) {
            value = "[N]" + obj;
        } else if (obj instanceof Boolean) {
            value = "[B]" + obj;
        } else {
            value = obj.toString();
        }
        editor.putString(key, value);
        commit();
    }

    public final Object get(String key) {
        Object obj = "";
        String objStr = prefs.getString(key, "");
        // A missing key and a stored empty string both return "".
        if (StringUtil.isEmpty(objStr)) {
            return obj;
        }

        try {
            if (objStr.startsWith("[N]")) {
                // Numbers always come back as Double; e.g. "[N]5" returns 5.0.
                obj = Double.parseDouble(objStr.substring("[N]".length()));
            } else if (objStr.startsWith("[B]")) {
                obj = Boolean.parseBoolean(objStr.substring("[B]".length()));
            } else {
                obj = objStr;
            }
        } catch (Exception e){
            // A tagged value that fails to parse, e.g. "[N]abc", is returned as the raw string
            // with its tag.
            obj = objStr;
        }

        return obj;
    }

    public final void remove(String key) {
        delete(key);
    }

    public void delete(String key) {
        editor.remove(key);
        commit();
    }

    private void commit() {
        editor.commit();
    }
}
