/*
 * Carries a bar change request's JSON together with the api id that asked for it, so one window
 * handler can serve several bar calls.
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * A page's change to its window's bars; action is the api id that asked for it (113 tab layout,
 * 114 tab bar, 115 tab bar item, 117 navigation bar).
 */
public class ActionParam extends UZModuleContext {

    public final int action;

    public ActionParam(int action, String json, UZWebView webView) {
        super(json, webView);
        this.action = action;
    }

    /**
     * Shorthand in which a missing key counts as false.
     */
    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }
}
