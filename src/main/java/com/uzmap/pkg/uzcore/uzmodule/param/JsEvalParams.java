/*
 * A plain holder that its user fills in; every field starts as null, and a null winName or
 * frameName means the current one.
 */
package com.uzmap.pkg.uzcore.uzmodule.param;

import android.webkit.ValueCallback;

/**
 * A script to run in a page: the window and frame that hold it (null for the current one) and an
 * optional callback for its result.
 */
public class JsEvalParams {

    public String winName;
    public String frameName;
    public String script;
    public ValueCallback callback;
}
