/*
 * Holds one pane's options together with the page that opened the controller, so that the pane's
 * url can be resolved against that page each time it is read.
 */
package com.uzmap.pkg.uzcore.uzmodule.model;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;

import org.json.JSONObject;

/**
 * One pane of a controller (a drawer's pane): its page (name, url, pageParam), whether it scrolls
 * (scrollEnabled) and whether it is opaque.
 */
public class SideParams extends ModuleArgs {

    public final boolean scrollable;
    public final boolean opaque;
    /**
     * Used only to resolve relative pane URLs in getUrl.
     */
    private final UZWebView caller;

    public SideParams(JSONObject args, UZWebView caller) {
        super(args);
        this.caller = caller;
        // Both flags default to true when their keys are missing.
        scrollable = optBoolean("scrollEnabled", true);
        opaque = optBoolean("opaque", true);
    }

    /**
     * The pane's URL, taken relative to the page that opened the controller.
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        // The url is resolved only when the caller is a WebViewHost and the url is not null;
        // otherwise the raw value, which may be null, is returned.
        return caller instanceof WebViewHost && url != null ? ((WebViewHost) caller).resolvePath(url) : url;
    }

    public boolean hasPageParam() {
        return has("pageParam");
    }

    public Object toPageParam(PageEntity entity) {
        return opt("pageParam");
    }
}
