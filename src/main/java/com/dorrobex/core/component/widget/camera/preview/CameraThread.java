/*
 * Keeps one lazily created HandlerThread named "camera" with a Handler on its looper, and post
 * queues tasks on it. getInstance and shutdown both lock on the class, so after shutdown the next
 * getInstance builds a fresh thread.
 */
package com.dorrobex.core.component.widget.camera.preview;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread that camera work off the main thread runs on, such as writing a photo. After
 * shutdown the next use starts a new one.
 */
public final class CameraThread {

    private static CameraThread instance;

    private final HandlerThread thread;
    private final Handler handler;

    private CameraThread() {
        thread = new HandlerThread("camera");
        thread.start();
        // getLooper blocks until the started thread has created its looper.
        handler = new Handler(thread.getLooper());
    }

    public static synchronized CameraThread getInstance() {
        if (instance == null) {
            instance = new CameraThread();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }

    public static void post(Runnable task) {
        getInstance().handler.post(task);
    }

    /**
     * Ends the thread once the tasks already posted have run.
     */
    public void shutdown() {
        synchronized (CameraThread.class) {
            // Only the current instance clears the slot, so shutting down an older instance leaves
            // a newer one in place.
            if (instance == this) {
                instance = null;
            }
        }
        // quitSafely runs the tasks already due and then stops. Tasks posted afterwards through
        // this instance's handler are not run.
        thread.quitSafely();
    }
}
