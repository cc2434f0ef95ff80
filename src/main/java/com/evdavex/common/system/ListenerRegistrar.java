/*
 * Finds the Activity behind a context through ActivityProvider and sets a touch listener on its
 * window's decor view. That touch listener forwards the masked action of every touch the decor
 * sees to a ViewListener. If no Activity can be found, register and unregister do nothing.
 */
package com.evdavex.common.system;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evdavex.core.app.ActivityProvider;

/**
 * Hooks a listener to the touches that reach the Activity's window without being consumed by a
 * view; each one is reported with its action code.
 */
public final class ListenerRegistrar {

    public interface ViewListener {
        /**
         * event is a masked MotionEvent action, such as MotionEvent.ACTION_DOWN (0) or ACTION_UP
         * (1).
         */
        void onViewEvent(View v, int event);
    }

    private ListenerRegistrar() {
    }

    public static void register(Context context, final ViewListener listener) {
        View decor = decorOf(context);
        if (decor == null || listener == null) {
            return;
        }
        // A view holds one touch listener, so a second register replaces the first, and only the
        // last listener registered is called.
        decor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                listener.onViewEvent(v, event.getActionMasked());
                // Returning false leaves the touch unconsumed, so the decor's own touch handling
                // still runs.
                return false;
            }
        });
    }

    public static void unregister(Context context, ViewListener listener) {
        View decor = decorOf(context);
        if (decor != null) {
            // Clears whatever touch listener the decor has, whichever listener is passed.
            decor.setOnTouchListener(null);
        }
    }

    private static View decorOf(Context context) {
        Activity activity = ActivityProvider.getActivity(context);
        return activity != null ? activity.getWindow().getDecorView() : null;
    }
}
