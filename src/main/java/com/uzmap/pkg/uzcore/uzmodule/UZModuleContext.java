/*
 * Wraps one call a page makes. The JSON text is parsed once: its "arg" object becomes the
 * arguments read through ModuleArgs, and its "cbId" picks the page callback. The success and error
 * methods build callback scripts with CallbackScripts and run them in the web view the call came
 * from.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.script.CallbackScripts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page: its arguments ("arg") and the id of the page callback ("cbId") that the
 * result goes to.
 */
public class UZModuleContext extends ModuleArgs {

    protected final UZWebView webView;
    protected final int cbId;
    private final String json;

    public UZModuleContext(String json, UZWebView webView) {
        // Parsing happens before the super call so that one parsed object feeds both the arguments
        // and the callback id; the raw text is kept as well.
        this(parse(json), webView, json);
    }

    private UZModuleContext(JSONObject call, UZWebView webView, String json) {
        super(call.optJSONObject("arg"));
        // A missing or non-numeric cbId gives 0, which callback() treats as no callback.
        this.cbId = call.optInt("cbId", 0);
        this.webView = webView;
        this.json = json;
    }

    static JSONObject parse(String json) {
        // Null, empty or malformed text gives an empty object, so the call gets no arguments and
        // cbId 0 instead of failing.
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

    public final Context getContext() {
        return webView.getContext();
    }

    /**
     * The call as the page sent it.
     */
    public final String getJson() {
        return json;
    }

    /**
     * Hands a result to the page callback; del drops the callback after it ran.
     */
    public void success(String data, boolean isJSON, boolean del) {
        callback(CallbackScripts.buildCallback(data, cbId, isJSON, del));
    }

    public void success(JSONObject ret, boolean del) {
        callback(CallbackScripts.buildCallbackJson(ret, cbId, del));
    }

    /**
     * The page callback gets (ret, err).
     */
    public void error(JSONObject ret, JSONObject err, boolean del) {
        // err goes to buildCallbackPair before ret; keep this order in step with CallbackScripts
        // when changing either side.
        callback(CallbackScripts.buildCallbackPair(err, ret, cbId, del));
    }

    /**
     * A call without a callback (cbId 0) gets no script.
     */
    private void callback(String script) {
        // A null web view also sends nothing, so the result is dropped rather than thrown.
        if (cbId > 0 && webView != null) {
            webView.execScript(null, script);
        }
    }
}
