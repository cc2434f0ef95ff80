/*
 * Shows short toast messages through the context that AppConfig holds, so callers need no Context
 * of their own.
 */
package com.uzmap.pkg.uzcore.external;

import android.widget.Toast;

import com.uzmap.pkg.uzcore.AppConfig;

/**
 * Short notices to the user, from the main thread.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(String text) {
        Toast.makeText(AppConfig.get().getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
