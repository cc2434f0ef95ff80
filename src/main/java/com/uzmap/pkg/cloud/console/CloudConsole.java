/*
 * Keeps one console per Activity in a weak map, so an entry can go once its Activity is
 * unreachable, and drops log lines while that Activity is paused.
 */
package com.uzmap.pkg.cloud.console;

import android.app.Activity;
import android.util.Log;

import java.util.WeakHashMap;

/**
 * The log of an Activity's pages in cloud mode, written to the system log while the Activity is
 * in front.
 */
public class CloudConsole {

    private static final WeakHashMap<Activity, CloudConsole> consoles = new WeakHashMap<Activity, CloudConsole>();

    /**
     * Starts true, so lines are written even before the first onResume call.
     */
    private boolean resumed = true;

    /**
     * Synchronized so that concurrent callers for one Activity share a single console.
     */
    public static synchronized CloudConsole get(Activity activity) {
        CloudConsole console = consoles.get(activity);
        if (console == null) {
            console = new CloudConsole();
            consoles.put(activity, console);
        }
        return console;
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void log(int level, String tag, String msg) {
        if (resumed) {
            Log.println(level, tag, msg);
        }
    }
}
