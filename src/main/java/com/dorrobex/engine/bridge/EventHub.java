/*
 * Stores the page script's event listeners per element and event name, written by EngineRuntime's
 * on and off and cleared per element when ModuleContext removes it. EventCallback reads them
 * through getListener each time an event fires.
 */
package com.dorrobex.engine.bridge;

import android.view.View;

import com.dorrobex.engine.common.Callback;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.ui.UrlUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The listeners the page script set on its elements, by element and event name.
 */
public class EventHub {

    private final Map<EventSource, Map<String, Callback>> listeners = new HashMap<>();

    /**
     * The callback that sends events of the element a view shows. A view the engine did not make
     * gets a callback that sends nothing.
     */
    public EventCallback callbackFor(Object view) {
        EventSource element = view instanceof View ? UrlUtils.getEventSource((View) view) : null;
        // A new wrapper on each call; it holds no listener of its own.
        return new EventCallback(this, element);
    }

    /**
     * Sets the listener of an event, or removes it when listener is null.
     */
    public void setListener(EventSource element, String event, Callback listener) {
        Map<String, Callback> events = listeners.get(element);
        if (listener != null) {
            if (events == null) {
                events = new HashMap<>();
                listeners.put(element, events);
            }
            events.put(event, listener);
        } else if (events != null) {
            // Removing from an element with no listeners does nothing, and removing its last one
            // leaves an empty map until removeAll.
            events.remove(event);
        }
    }

    public void removeAll(EventSource element) {
        listeners.remove(element);
    }

    Callback getListener(EventSource element, String event) {
        // A null element, as callbackFor gives for views the engine did not make, never has
        // listeners.
        Map<String, Callback> events = element != null ? listeners.get(element) : null;
        return events != null ? events.get(event) : null;
    }
}
