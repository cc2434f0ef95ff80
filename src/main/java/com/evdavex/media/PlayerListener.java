/*
 * Callbacks for AudioPlayer; subclasses must implement onError and onComplete, the others are
 * no-ops and onInfo returns false.
 */
package com.evdavex.media;

/**
 * 声音状态监听器
 *
 */
public abstract class PlayerListener {
    public void onStart() {
    }

    public void onPause() {
    }

    public abstract void onError(String msg);

    public abstract void onComplete();

    public void onBuffering(int percent) {
    }

    public boolean onInfo(int what, int extra) {
        return false;
    }
}
