/*
 * Reads and writes a WebView's user agent through its settings. It also keeps one process-wide
 * suffix string, built by append, that setAgent adds to every agent it sets and appendAgent does
 * not.
 */
package com.evdavex.common.web;

import android.webkit.WebView;

/**
 * Reads and changes the user agent of web views.
 */
public final class UserAgentUtil {

    /** Parts appended for every web view, in the order they were added. */
    private static String appended = "";

    private UserAgentUtil() {
    }

    /** Adds a part that {@link #setAgent} appends to every user agent it sets. */
    public static synchronized void append(String agent) {
        // Each part gets a leading space: after append("A") and append("B") the suffix is " A B",
        // so setAgent(view, "UA") gives "UA A B"; adding the same part twice repeats it.
        appended = appended + " " + agent;
    }

    /** Appends a part to the view's current user agent; no view does nothing. */
    public static void appendAgent(WebView view, String agent) {
        if (view != null && agent != null) {
            // Builds on the view's current agent, so calling this twice with "X" ends in "... X
            // X".
            view.getSettings().setUserAgentString(getAgent(view) + " " + agent);
        }
    }

    /** Sets the view's user agent, followed by the parts added through {@link #append}. */
    public static void setAgent(WebView view, String agent) {
        if (view != null) {
            view.getSettings().setUserAgentString(agent + appended);
        }
    }

    /** The view's user agent, or null without a view. */
    public static String getAgent(WebView view) {
        return view != null ? view.getSettings().getUserAgentString() : null;
    }
}
