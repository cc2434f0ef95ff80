/*
 * Keeps a repeating tick queued on an Android Handler, and each tick asks its Pageable owner to
 * show the next page with a smooth scroll. setRunning starts or stops the posting. Each tick posts
 * itself again after the current interval, so the loop goes on until stopTimer removes the pending
 * callback.
 */
package com.dorrobex.a.i.a.swiper;

import android.os.Handler;

import com.dorrobex.engine.component.widget.swiper.pager.Pageable;

/**
 * Timer for use for auto swipe to next
 */
class AutoPlayTimer extends Handler implements Runnable {

    private final Pageable owner;
    /**
     * Delay in milliseconds between ticks, 5000 unless setInterval changes it. A new value takes
     * effect at the next post.
     */
    private int interval = 5000;
    private boolean running;

    public AutoPlayTimer(Pageable owner) {
        this.owner = owner;
    }

    final void setRunning(boolean value) {
        if (this.running != value) {
            this.running = value;
            if (this.running) {
                startTimer();
            }
            else {
                stopTimer();
            }
        }
    }

    final void setInterval(int value) {
        if (this.interval != value)
            this.interval = value;
    }

    @Override
    public void run() {
        onTick();
        postDelayed(this, interval);
    }

    void startTimer() {
        // Any pending post is removed first so only one tick is ever queued, and a restart waits a
        // full interval before the next page.
        removeCallbacks(this);
        postDelayed(this, interval);
    }

    void stopTimer() {
        removeCallbacks(this);
    }

    void restartTimer() {
        if (running)
            startTimer();
    }

    private void onTick() {
        owner.showNextPage(true);
    }
}
