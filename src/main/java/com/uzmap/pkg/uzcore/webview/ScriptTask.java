/*
 * A Runnable, so it can be posted to run later, that evaluates a script in a BaseWebView;
 * setCallback must come before run for the result to reach it.
 */
package com.uzmap.pkg.uzcore.webview;

import android.webkit.ValueCallback;

/**
 * Runs a script in a page web view and hands its result to an optional callback.
 */
public class ScriptTask implements Runnable {

    private final String script;
    private final BaseWebView view;
    private ValueCallback callback;

    public ScriptTask(String script, BaseWebView view) {
        this.script = script;
        this.view = view;
    }

    public void setCallback(ValueCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A view destroyed before the task runs is skipped, and the callback is then never called.
        if (!view.isDestroyed()) {
            view.evaluateJavascript(script, callback);
        }
    }
}
