package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page: its arguments ("arg") and the id of the page callback ("cbId") that the
 * result goes to.
 */
public class UZModuleContext extends ModuleArgs {

    protected final UZWebView webView;
    protected final int cbId;

    public UZModuleContext(String json, UZWebView webView) {
        this(parse(json), webView);
    }

    private UZModuleContext(JSONObject call, UZWebView webView) {
        super(call.optJSONObject("arg"));
        this.cbId = call.optInt("cbId", 0);
        this.webView = webView;
    }

    static JSONObject parse(String json) {
        if (json == null || json.length() == 0) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public final UZWebView getWebView() {
        return webView;
    }

    /**
     * Hands a result to the page callback; del drops the callback after it ran.
     */
    public void success(String data, boolean isJSON, boolean del) {
    }

    public void success(JSONObject ret, boolean del) {
        success(ret.toString(), true, del);
    }
}
