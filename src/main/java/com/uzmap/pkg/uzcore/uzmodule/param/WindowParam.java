/*
 * Keeps a window call's JSON and its page and exposes the window's name; subclasses such as
 * DrawerParams read their own keys on top.
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The arguments of a call that opens or changes a window: name, url, pageParam and how it shows.
 */
public class WindowParam extends UZModuleContext {

    public static final int UNSET = -1;

    public WindowParam(String json, UZWebView webView) {
        super(json, webView);
    }

    public String getName() {
        // Null when the call gives no name.
        return optString("name", null);
    }
}
