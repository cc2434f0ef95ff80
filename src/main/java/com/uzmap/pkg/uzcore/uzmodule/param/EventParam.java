/*
 * Wraps an event call's JSON, reads the event name once at construction and builds the
 * EventMessage that sendEvent dispatches.
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;

import org.json.JSONObject;

/**
 * A page's event: its name, its payload and the page that listens for it or sends it.
 */
public class EventParam extends UZModuleContext {

    public final String name;

    public EventParam(String json, UZWebView webView) {
        super(json, webView);
        this.name = optString("name", null);
    }

    /**
     * The listening page, as the key of its listeners.
     */
    public String getHost() {
        // The web view's toString is the key, so listeners are grouped by page instance; there is
        // no key without a page.
        return webView != null ? webView.toString() : null;
    }

    /**
     * The event as the page names it, with its payload ("extra"), sent by the page; its
     * listener is this call.
     */
    public EventMessage toMessage() {
        // The target is always null here, and the sender is this page.
        EventMessage message = new EventMessage((WebViewHost) webView, null);
        message.eventName = name;
        // An extra that is not a JSON object, such as a string or an array, becomes null.
        message.params = opt("extra") instanceof JSONObject ? (JSONObject) opt("extra") : null;
        message.listener = this;
        return message;
    }
}
