/*
 * Base for the native objects a page calls. Each one holds the page's host and the container for
 * that host's context. Subclasses get the page's context, activity and widget info, and a way onto
 * the main thread. The module name stays null until setModuleName fills it. clean() ends the
 * module's life by clearing the valid flag and then running the onClean hook, and the empty
 * onConsoleMessage and onActivityResult hooks are for subclasses to override.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;

import com.evdavex.core.app.ActivityProvider;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

/**
 * A native object that a page reaches under its module name: the page host it serves and the
 * WebContainer of that page's context.
 */
public abstract class UZModule {

    protected final WebViewHost mWebView;
    protected final WebContainer mEngine;

    /**
     * Bound to the main looper whatever thread builds the module, so posts from any thread land on
     * the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String moduleName;
    private boolean valid = true;

    public UZModule(UZWebView webView) {
        // The cast requires every UZWebView handed in to be a WebViewHost; any other kind throws
        // ClassCastException here.
        mWebView = (WebViewHost) webView;
        mEngine = WebContainer.getInstance(webView.getContext());
    }

    public final void setModuleName(String name) {
        moduleName = name;
    }

    /**
     * The name under which the page reaches this object.
     */
    public final String getModuleName() {
        return moduleName;
    }

    public Context context() {
        return mWebView.getContext();
    }

    public Activity activity() {
        return ActivityProvider.getActivity(context());
    }

    /**
     * The widget of the page the container shows.
     */
    public UZWidgetInfo getWidgetInfo() {
        UZWidgetInfo info = new UZWidgetInfo();
        PageEntity page = mEngine.getConfig();
        if (page != null) {
            info.id = page.appId;
            info.debug = page.debug;
        }
        return info;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public final void runOnUiThread(Runnable action) {
        // Comparing loopers skips the post when already on the main thread, so the action has run
        // before this method returns; from a worker it runs later, in order with other posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public final void runOnUiThreadDelay(Runnable action, long delayMillis) {
        // Always posts, even from the main thread, and the delay counts from this call.
        handler.postDelayed(action, delayMillis);
    }

    public final boolean valid() {
        return valid;
    }

    /**
     * The page is gone: the module answers no more calls.
     */
    public final void clean() {
        // Cleared first, so valid() already reports false to anything that onClean triggers.
        valid = false;
        onClean();
    }

    public void onConsoleMessage(ConsoleMessage cm) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
