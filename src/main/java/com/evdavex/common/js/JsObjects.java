/*
 * Builds the JSON text of the api object's name tables. It asks ApiNames for a method name and an
 * attribute name for every id from 0 to 255 and keeps each name that is not reported as "unknown".
 */
package com.evdavex.common.js;

import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiNames;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the page's api object holds: {"m":{method name: id}, "a":{attribute name: id}}, read off
 * ApiNames.
 */
public final class JsObjects {

    /** ApiNames' ids stay below this. */
    private static final int ID_LIMIT = 256;

    private JsObjects() {
    }

    public static String describe() {
        JSONObject methods = new JSONObject();
        JSONObject attrs = new JSONObject();
        JSONObject all = new JSONObject();
        try {
            // Each id is tried in both tables, so an id that has only a method name appears only
            // under "m".
            for (int id = 0; id < ID_LIMIT; id++) {
                put(methods, ApiNames.methodName(id), id);
                put(attrs, ApiNames.attrName(id), id);
            }
            all.put("m", methods);
            all.put("a", attrs);
        } catch (JSONException e) {
            // Both tables are added only after the loop, so an error inside it returns "{}".
            e.printStackTrace();
        }
        return all.toString();
    }

    private static void put(JSONObject names, String name, int id) throws JSONException {
        if (!"unknown".equals(name)) {
            // A name returned for two ids keeps the later id, because put replaces the earlier
            // value.
            names.put(name, id);
        }
    }
}
