/*
 * Pairs an event name with its JSON payload; the fields are final, but the payload object itself
 * stays mutable.
 */
package com.uzmap.pkg.openapi;

import org.json.JSONObject;

/**
 * An event for pages: its name and its payload.
 */
public class EventEntity {

    public final String name;
    public final JSONObject extra;

    public EventEntity(String name, JSONObject extra) {
        this.name = name;
        this.extra = extra;
    }
}
