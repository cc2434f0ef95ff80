/*
 * Wraps one module call's JSON and web view as a UZModuleContext. It adds plain accessors over its
 * args object, plus success and error shortcuts that pass true as their last argument.
 */
package com.evdavex.api;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One invokeApi / invokeApiSync call, {"arg":{...,"apiMethodName":name},"cbId":n}: its arguments
 * and the page callback that its results go to.
 */
public class ModuleCall extends UZModuleContext {

    public ModuleCall(String json, UZWebView webView) {
        super(json, webView);
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    /**
     * The items of an array argument as text, or null without one.
     */
    public List<String> optArray(String key) {
        // A missing key or a value that is not an array gives null; an empty array gives an empty
        // list.
        JSONArray array = args.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            // optString turns each item into text, so 3 becomes "3".
            items.add(array.optString(i));
        }
        return items;
    }

    public String getArgs() {
        return getJson();
    }

    public JSONObject getJSONContext() {
        return args;
    }

    public UZModuleContext getModuleContext() {
        return this;
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void error(JSONObject err) {
        error(null, err, true);
    }
}
