/*
 * One Handler, bound to the main Looper when the class loads, queues tasks to run on the UI
 * thread.
 */
package com.evdavex.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public final class MainHandler {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    private MainHandler() {
    }

    /** Queues the task on the main thread; it runs after the current call returns. */
    public static void post(Runnable task) {
        // Tasks run in the order they were posted, even when they are posted from the main thread
        // itself.
        handler.post(task);
    }
}
