/*
 * Collects a frame group's settings from a call, using a default for each missing key. When built
 * without a call it keeps the field defaults, so the window can fill the fields in itself.
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import com.uzmap.pkg.platform.widget.pager.OnPageSelectedListener;
import com.uzmap.pkg.uzcore.CssLayout;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.PageConfig;

import java.util.List;

/**
 * A frame group to open or change: its name, frames, current index, rect and how it pages. Read
 * from a page's call, or filled in by the window itself when there is none.
 */
public class FrameGroupParam {

    /**
     * Null when the window builds the group without a page's call.
     */
    public final UZModuleContext context;
    public String name;
    public int index;
    public boolean scrollEnabled = true;
    public boolean reload;
    public boolean animated;
    public List frames;
    public String background;
    /**
     * Starts at 1, and a call without preload also gives 1.
     */
    public int preload = 1;
    public OnPageSelectedListener pageListener;
    public CssLayout rect;

    public FrameGroupParam(UZModuleContext context) {
        this.context = context;
        // Without a call every field keeps its initialiser: scrollEnabled true, preload 1, the
        // rest false, 0 or null.
        if (context != null) {
            name = context.optString("name", null);
            index = context.optInt("index", 0);
            scrollEnabled = context.optBoolean("scrollEnabled", true);
            reload = context.optBoolean("reload", false);
            // animated is read from the scroll key, not from an animated key.
            animated = context.optBoolean("scroll", false);
            frames = PageConfig.parse(context.opt("frames"));
            background = context.optString("background", null);
            preload = context.optInt("preload", 1);
            rect = CssLayout.from(context.opt("rect"));
        }
    }
}
