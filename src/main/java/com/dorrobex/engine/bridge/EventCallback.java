/*
 * Pairs one element with the page's EventHub, so native code can fire that element's events at the
 * script or ask the script which template to use for a data item. Listeners are looked up on each
 * call, so ones set or removed after this callback was made are honoured. With a null element
 * nothing is ever found, and nothing is sent.
 */
package com.dorrobex.engine.bridge;

import android.os.Handler;
import android.os.Looper;

import com.dorrobex.core.bridge.JsObject;
import com.dorrobex.engine.common.Callback;
import com.dorrobex.engine.dom.EventSource;
import com.dorrobex.engine.ui.event.EventData;

import java.util.Map;

/**
 * Sends the events of one element to the listeners the page script set on it. The listener gets
 * one object: the event's type, the id of its target element and its detail.
 */
public class EventCallback {

    private final EventHub hub;
    private final EventSource element;

    EventCallback(EventHub hub, EventSource element) {
        this.hub = hub;
        this.element = element;
    }

    public boolean hasListener(String event) {
        return hub.getListener(element, event) != null;
    }

    /**
     * Sends an event with data (a map, or null for none). A call from another thread is sent on
     * the main thread, where the page script runs.
     */
    public void fire(final String event, final Object data) {
        // Each call off the main thread posts itself to a new main-looper Handler and returns at
        // once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    fire(event, data);
                }
            });
            return;
        }
        Callback listener = hub.getListener(element, event);
        if (listener == null) {
            return;
        }
        EventSource target = element;
        // Event data that names a source reports that element as the target instead of this one.
        if (data instanceof EventData && ((EventData) data).getSource() != null) {
            target = ((EventData) data).getSource();
        }
        JsObject object = new JsObject();
        object.put("type", event);
        object.put("target", target.getId());
        // Data that is not a map, including null, gives an empty detail object.
        object.put("detail", data instanceof Map ? data : new JsObject());
        listener.call(object);
    }

    /**
     * The id of the template element for a data item of the element's tag items: the page's
     * listener for an event named after that tag answers it from {data, index}; null without one.
     */
    public String resolveTemplate(String tag, Object data, int position) {
        Callback listener = hub.getListener(element, tag);
        if (listener == null) {
            return null;
        }
        JsObject detail = new JsObject();
        detail.put("data", data);
        detail.put("index", position);
        // The listener runs synchronously; a numeric answer such as 2 becomes "2", and null gives
        // null.
        Object name = listener.call(detail);
        return name != null ? String.valueOf(name) : null;
    }
}
