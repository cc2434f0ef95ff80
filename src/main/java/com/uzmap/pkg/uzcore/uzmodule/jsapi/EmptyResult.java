/*
 * A ModuleResult subclass that adds no behaviour of its own. Each constructor passes its value
 * straight to the matching ModuleResult constructor, and getEmpty hands out one shared instance
 * built with no value.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 模块返回结果，提供共享的空结果实例
 *
 */
class EmptyResult extends ModuleResult {
    
    /**
     * Built once when the class loads, and every caller of getEmpty receives this same object, so
     * any change to it would be seen by all of them.
     */
    private static final EmptyResult EMPTY = new EmptyResult();
    private static final EmptyResult EMPTY_OBJECT = new EmptyResult(new JSONObject());

    public EmptyResult() {
    }
    
    public EmptyResult(int value) {
        super(value);
    }
    
    public EmptyResult(long value) {
        super(value);
    }
    
    public EmptyResult(boolean value) {
        super(value);
    }
    
    public EmptyResult(String value) {
        super(value);
    }
    
    public EmptyResult(JSONObject value) {
        super(value);
    }
    
    public EmptyResult(JSONArray value) {
        super(value);
    }
    
    public EmptyResult(Object value) {
        super(value);
    }
    
    public static EmptyResult getEmpty() {
        return EMPTY;
    }
}
