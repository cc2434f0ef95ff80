/*
 * Reads a tab-layout window description into WindowParam, first wrapping a bare description as
 * {"arg": ...} so both forms reach the same parser. The three flags are read once in the
 * constructor. The navigation bar and tab bar sections are read from args on demand, and
 * TabSettings is built once and cached, with its frame URLs resolved through the opening web view.
 */
package com.uzmap.pkg.uzcore.widget;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.args.PageConfig;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A window laid out with a navigation bar and a tab bar, read from its JSON description: a page's
 * call ({"arg": ...}) or the description itself. Its frames are the tabs' pages.
 */
public class TabLayoutInfo extends WindowParam {

    public boolean enabled;
    public boolean hidden;
    public boolean fullscreen;
    private TabSettings tabSettings;

    public TabLayoutInfo(String json, UZWebView webView) {
        super(asCall(json), webView);
        enabled = optBoolean("enabled", false);
        hidden = optBoolean("hidden", false);
        // fullscreen defaults to true; enabled and hidden default to false.
        fullscreen = optBoolean("fullscreen", true);
    }

    private static String asCall(String json) {
        try {
            JSONObject call = new JSONObject(json);
            // e.g. {"tabBar":{}} becomes {"arg":{"tabBar":{}}}, while text already holding "arg"
            // passes through unchanged.
            return call.has("arg") ? json : new JSONObject().put("arg", call).toString();
        } catch (JSONException e) {
            // Text that does not parse as a JSON object is passed on unchanged for WindowParam to
            // handle.
            return json;
        }
    }

    /**
     * The navigation bar's style ("navigationBar"), null for a window without one.
     */
    public JSONObject getNavBarStyle() {
        return args.optJSONObject("navigationBar");
    }

    public boolean isNavBarHidden() {
        return getNavBarStyle() != null && getNavBarStyle().optBoolean("hidden");
    }

    /**
     * The tab bar ("tabBar"), null for a window without one. Its frames' URLs are taken relative to
     * the page that opened the layout.
     */
    public TabSettings getTabSettings() {
        JSONObject tabBar = args.optJSONObject("tabBar");
        // Built only once, so later calls return the cached settings with URLs already resolved; a
        // layout without tabBar gets null on every call.
        if (tabSettings == null && tabBar != null) {
            tabSettings = new TabSettings(tabBar);
            for (PageConfig frame : tabSettings.frames) {
                // URLs are resolved only when the opener is a WebViewHost; otherwise they stay as
                // written.
                if (webView instanceof WebViewHost && frame.url != null) {
                    frame.url = ((WebViewHost) webView).resolvePath(frame.url);
                }
            }
        }
        return tabSettings;
    }

    public boolean isTabBarHidden() {
        return getTabSettings() != null && getTabSettings().options.optBoolean("hidden");
    }
}
