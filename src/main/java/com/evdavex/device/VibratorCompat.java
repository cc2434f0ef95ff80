/*
 * Starts one vibration of a set length and strength through VibrationEffect.
 */
package com.evdavex.device;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Vibration with a strength (1-255), from API 26.
 */
public final class VibratorCompat {

    private VibratorCompat() {
    }

    /**
     * TargetApi only quiets lint; VibrationEffect exists from API 26, so callers must check the
     * SDK level before calling.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void vibrate(Vibrator vibrator, long millis, int amplitude) {
        // createOneShot rejects a non-positive length and an amplitude outside 1 to 255, unless it
        // is VibrationEffect.DEFAULT_AMPLITUDE.
        vibrator.vibrate(VibrationEffect.createOneShot(millis, amplitude));
    }
}
