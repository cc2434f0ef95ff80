/*
 * Reads a drawer layout's options from a window call's JSON when it is built, turning each pane
 * object into SideParams and converting edge and shadowColor once into the pixel and colour values
 * the layout uses.
 */
package com.uzmap.pkg.uzcore.uzmodule.model;

import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;

import org.json.JSONObject;

/**
 * A drawer layout to open: the main page (name, url, pageParam), its panes (leftPane, rightPane),
 * whether they open by swiping (slidable), the width of the main page an open pane leaves in sight
 * (edge, in dp) and the shade over the main page (shadowColor).
 */
public class DrawerParams extends WindowParam {

    public final String name;
    public final SideParams leftParams;
    public final SideParams rightParams;
    public final boolean slidable;
    public final int edgeWidth;
    public final int shadowColor;

    public DrawerParams(String json, UZWebView webView) {
        super(json, webView);
        name = optString("name", null);
        leftParams = side("leftPane");
        rightParams = side("rightPane");
        slidable = optBoolean("slidable", true);
        // edge is given in dp and converted to pixels here; when it is missing the value is 0.
        edgeWidth = UZCoreUtil.dipToPix(optInt("edge", 0));
        // A missing shadowColor falls back to the default string before it is parsed.
        shadowColor = UZCoreUtil.parseCssColor(optString("shadowColor", "#99000000"));
    }

    private SideParams side(String key) {
        // A pane that is missing or not a JSON object gives null, so either side may be absent.
        return opt(key) instanceof JSONObject ? new SideParams((JSONObject) opt(key), webView) : null;
    }

    public boolean hasPageParam() {
        return has("pageParam");
    }

    public Object toPageParam(PageEntity entity) {
        // The entity is not used; pageParam is returned as the call gave it.
        return opt("pageParam");
    }
}
