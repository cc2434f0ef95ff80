/*
 * Routes the app's logging to android.util.Log under one shared tag, gated by a global static
 * flag. Web console messages are mapped to a Log priority with toLevel, then written through
 * print.
 */
package com.evdavex.log;

import android.util.Log;
import android.webkit.ConsoleMessage;

/**
 * The app's log switch and log calls. Debug output is written only while logging is enabled;
 * warnings, errors and printed console lines always are.
 */
public final class LogConfig {

    private static final String TAG = "app3c";

    /**
     * Public and static, so any code can change it directly or through setEnabled; the flag starts
     * off.
     */
    public static boolean enabled = false;

    private LogConfig() {
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Debug and info output is dropped while the flag is off; warn, error and print never check
     * it.
     */
    public static void debug(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }

    public static void log(String msg) {
        if (enabled) {
            Log.i(TAG, msg);
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Uses the caller's tag, not the shared one, and attaches the throwable's stack trace.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /** Writes at the given android.util.Log level. */
    public static void print(int level, String msg) {
        // The level should be a Log priority constant; toLevel gives one for a console message
        // level.
        Log.println(level, TAG, msg);
    }

    /** The android.util.Log level of a web console message level. */
    public static int toLevel(ConsoleMessage.MessageLevel level) {
        // Null counts as ordinary output and is logged at INFO.
        if (level == null) {
            return Log.INFO;
        }
        switch (level) {
            case ERROR: return Log.ERROR;
            case WARNING: return Log.WARN;
            case DEBUG: return Log.DEBUG;
            // TIP, the mildest console level, goes to VERBOSE, and LOG ends up in the default INFO
            // branch.
            case TIP: return Log.VERBOSE;
            default: return Log.INFO;
        }
    }
}
