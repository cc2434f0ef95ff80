/*
 * Holds one event on its way to pages: the sender and target are fixed when it is created, and the
 * name, payload and listener are set afterwards.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * An event for pages: its name, its payload and the page that sent it (null when native code
 * raised it).
 */
public class EventMessage {

    public final WebViewHost sender;
    /**
     * EventParam.toMessage always passes null here.
     */
    public final String target;
    public String eventName;
    public JSONObject params;
    /**
     * The page's call that listens for the event: its callback gets each event too.
     */
    public UZModuleContext listener;

    public EventMessage(WebViewHost sender, String target) {
        this.sender = sender;
        this.target = target;
    }

    /**
     * The payload is the extra; it is null when the page's extra was not a JSON object.
     */
    public Object getExtra() {
        return params;
    }
}
