/*
 * Loads the widget's "access" prefixes into a list and answers whether a URL begins with any of
 * them.
 */
package com.uzmap.pkg.uzcore.widget.bar;

import android.content.Context;

import com.uzmap.pkg.uzcore.AppConfig;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs outside the widget that its pages may reach: the prefixes listed under "access" in the
 * widget settings.
 */
public class AccessList {

    private final List<String> allowed = new ArrayList<String>();

    public void init(Context context) {
        // Clearing first lets init run again without duplicating entries.
        allowed.clear();
        JSONArray access = AppConfig.get().getWidget().optJSONArray("access");
        for (int i = 0; access != null && i < access.length(); i++) {
            allowed.add(access.optString(i));
        }
    }

    public boolean isAllowed(String url) {
        for (String prefix : allowed) {
            // A "*" entry allows every URL, and an empty list allows none; e.g. the prefix "app/"
            // allows "app/x" but not "web/x".
            if ("*".equals(prefix) || url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
