/*
 * Walks a context's chain of wrappers until it finds an Activity, for code that is handed only a
 * Context.
 */
package com.evdavex.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the Activity behind a context.
 */
public final class ActivityProvider {

    private ActivityProvider() {
    }

    /** The Activity the context is or wraps, or null when there is none. */
    public static Activity getActivity(Context context) {
        // A ContextThemeWrapper around an Activity returns that Activity after one step; the
        // application context never leads to an Activity and ends as null.
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                // A context that is neither an Activity nor a wrapper has no base to follow, so
                // the walk stops.
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
