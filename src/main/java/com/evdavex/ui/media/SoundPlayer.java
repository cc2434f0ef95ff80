/*
 * Plays the system key click through the AudioManager of one shared instance.
 */
package com.evdavex.ui.media;

import android.content.Context;
import android.media.AudioManager;

/**
 * The system's key click sound.
 */
public class SoundPlayer {

    /**
     * Created on first use and kept for the life of the process.
     */
    private static SoundPlayer instance;
    private final AudioManager audio;

    private SoundPlayer(Context context) {
        // Only the first caller's context is ever used; later contexts passed to getInstance are
        // ignored.
        audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized, so two threads calling this for the first time still create just one instance.
     */
    public static synchronized SoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPlayer(context);
        }
        return instance;
    }

    public void playClick() {
        audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
    }
}
