/*
 * Keeps, for one page, the listeners for its window's events by event name. Adding a listener
 * registers its message as a script handler on the web view the event came from, removing one
 * unregisters it, and fire sends the event and its extra data as JSON to that same web view. Key
 * handling asks only whether a listener exists.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;

import com.uzmap.pkg.uzcore.KeyEvents;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.uzmodule.param.EventParam;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The listeners one page holds for the events of its window (bars, keys), by event name. Events
 * fire in that page.
 */
public class EventHost {

    /**
     * One listener per event name; adding a second listener for the same name replaces the first
     * in this map.
     */
    private final Map<String, EventParam> listeners = new HashMap<String, EventParam>();

    /**
     * One host lives in the window of the context.
     */
    public EventHost(Context context) {
    }

    public void addListener(EventParam event) {
        listeners.put(event.name, event);
        ((WebViewHost) event.getWebView()).addScriptHandler(event.toMessage());
    }

    public void removeListener(String name) {
        // An unknown name leaves everything as it is.
        EventParam event = listeners.remove(name);
        if (event != null) {
            ((WebViewHost) event.getWebView()).removeScriptHandler(event.toMessage());
        }
    }

    public boolean hasListener(String name) {
        return listeners.containsKey(name);
    }

    /**
     * Whether the page listens for the key.
     */
    public boolean handleKey(KeyEvents.KeyAction action) {
        // Only tells whether a listener is registered for the key's name; nothing is fired here.
        return hasListener(action.keyName);
    }

    public void fire(String name, JsonParams extra) {
        EventParam event = listeners.get(name);
        // An unknown name fires nothing; a null extra is sent as an empty object.
        if (event != null) {
            ((WebViewHost) event.getWebView()).fireEvent(name, extra != null ? extra.toJson() : new JSONObject());
        }
    }

    public void destroy() {
        // Only empties the map; fire, hasListener and handleKey then find nothing.
        listeners.clear();
    }
}
