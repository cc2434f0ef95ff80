package com.uzmap.pkg.uzcore.widget;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A window laid out with a navigation bar and a tab bar, read from its JSON description.
 */
public class TabLayoutInfo extends WindowParam {

    public boolean enabled;
    public boolean hidden;

    public TabLayoutInfo(String json, UZWebView webView) {
        super(json, webView);
        try {
            JSONObject info = new JSONObject(json);
            enabled = info.optBoolean("enabled", false);
            hidden = info.optBoolean("hidden", false);
        } catch (JSONException e) {
            enabled = false;
        }
    }
}
