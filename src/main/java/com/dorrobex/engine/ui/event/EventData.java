/*
 * Carries an event's detail entries, which come from JsObject, plus an optional EventSource; the
 * source stays null until setSource is called.
 */
package com.dorrobex.engine.ui.event;

import com.dorrobex.core.bridge.JsObject;
import com.dorrobex.engine.dom.EventSource;

/**
 * The detail of an event sent to the page. Its entries become the event's detail; the source, when
 * set, names the element the event is about when that is not the one whose listener gets it.
 */
public class EventData extends JsObject {

    private EventSource source;

    public void setSource(EventSource source) {
        this.source = source;
    }

    public EventSource getSource() {
        return source;
    }
}
