/*
 * Reads a tabBar JSON object once into final fields, with defaults for missing keys: index 0,
 * background #F8F8F8, scrolling on and preload 1. The raw object stays in options, where TabBar
 * reads colours and items.
 */
package com.uzmap.pkg.uzcore.widget;

import com.uzmap.pkg.uzcore.uzmodule.args.PageConfig;

import org.json.JSONObject;

import java.util.List;

/**
 * The tab bar of a tab layout: its items (list of {text}), colours, and the frames the tabs show.
 */
public class TabSettings {

    public final List<PageConfig> frames;
    public final int current;
    public final String background;
    public final boolean scrollEnabled;
    public final int preload;
    public final JSONObject options;

    public TabSettings(JSONObject options) {
        this.options = options;
        // "frames" may be any JSON value; PageConfig.parse turns it into the list of tab pages.
        frames = PageConfig.parse(options.opt("frames"));
        current = options.optInt("index", 0);
        background = options.optString("background", "#F8F8F8");
        scrollEnabled = options.optBoolean("scrollEnabled", true);
        preload = options.optInt("preload", 1);
    }
}
