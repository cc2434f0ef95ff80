/*
 * Fires a "flush" event for one canvas view at a fixed interval. start() cancels any pending task,
 * builds a new FlushTask and posts it on the view with a delay. Each run fires the event and
 * reposts itself. The event sink is taken once, in the constructor, from the owner's event hub,
 * and both posting and removing go through the view, so nothing is scheduled when the view is
 * null.
 */
package com.dorrobex.canvas.context;

import android.view.View;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.bridge.EventCallback;

class CanvasAutoFlusher {
    private final CanvasView canvasView;
    private final ModuleContext owner;
    /**
     * Default of 16 ms between flushes; no code here changes it.
     */
    private long flushIntervalMs = 16;
    private FlushTask flushTask;
    private EventCallback eventSink;

    CanvasAutoFlusher(ModuleContext owner, CanvasView canvasView) {
        this.owner = owner;
        this.canvasView = canvasView;
        this.eventSink = owner.getEventHub().callbackFor(canvasView);
    }

    void start() {
        // Cancelling first keeps repeated start() calls from leaving two chains running.
        this.cancel();
        flushTask = new FlushTask(flushIntervalMs);
        postDelayed(flushTask, flushIntervalMs);
    }

    /**
     * Only removes the current task instance; flushTask is kept, and the next start() replaces it.
     */
    void cancel() {
        if (flushTask != null) {
            removeCallbacks(flushTask);
        }
    }

    private void postDelayed(Runnable runnable, long delayMillis) {
        View v = canvasView;
        if (v != null) {
            v.postDelayed(runnable, delayMillis);
        }
    }

    private void removeCallbacks(Runnable runnable) {
        View v = canvasView;
        if (v != null) {
            v.removeCallbacks(runnable);
        }
    }

    private class FlushTask implements Runnable {
        private final long intervalMs;

        private FlushTask(long intervalMs) {
            this.intervalMs = intervalMs;
        }

        @Override
        public void run() {
            // The task posts itself again after each dispatch, so the chain ends only on cancel()
            // or when there is no event sink.
            if (eventSink != null) {
                eventSink.fire("flush", null);
                postDelayed(this, intervalMs);
            }
        }
    }
}
