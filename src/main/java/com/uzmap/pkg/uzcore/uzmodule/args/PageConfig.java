/*
 * Holds one frame-group page, and parse builds a list of them from a page's JSON array, keeping
 * the array's order.
 */
package com.uzmap.pkg.uzcore.uzmodule.args;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a frame group: its frame name, the URL it loads and its page parameters.
 */
public class PageConfig {

    public String name;
    public String url;
    public Object pageParam;

    /**
     * The pages described by a list of {name, url, pageParam}; none for anything else.
     */
    public static List<PageConfig> parse(Object value) {
        List<PageConfig> list = new ArrayList<PageConfig>();
        // A value that is not an array leaves frames null, so the loop never runs and parse
        // returns an empty list, never null.
        JSONArray frames = value instanceof JSONArray ? (JSONArray) value : null;
        for (int i = 0; frames != null && i < frames.length(); i++) {
            JSONObject frame = frames.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (frame != null) {
                PageConfig config = new PageConfig();
                // A missing name or url stays null rather than ""; pageParam keeps whatever JSON
                // value was given, or null.
                config.name = frame.optString("name", null);
                config.url = frame.optString("url", null);
                config.pageParam = frame.opt("pageParam");
                list.add(config);
            }
        }
        return list;
    }
}
