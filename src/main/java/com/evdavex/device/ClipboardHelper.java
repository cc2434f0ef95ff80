/*
 * Wraps the system clipboard behind one shared instance. The ClipboardManager is fetched lazily on
 * the first setText or getText, and the fetch is retried on each call until it succeeds. Failures
 * come back as false or null rather than as exceptions.
 */
package com.evdavex.device;

import android.content.ClipboardManager;
import android.content.Context;

import com.evdavex.common.system.DeviceServices;

public class ClipboardHelper {
    private static ClipboardHelper instance;
    private Context context;
    private ClipboardManager clipboard;

    private ClipboardHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Not synchronized; only the first caller's context is used, converted to the application
     * context and kept.
     */
    public static final ClipboardHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardHelper(context);
        }
        return instance;
    }

    /**
     * Returns false when no clipboard could be obtained or setText throws.
     */
    public boolean setText(String content) {
        ensureClipboard();
        if (clipboard != null) {
            try {
                clipboard.setText(content);
            } catch (Exception e) {
                return false;
            }
        }
        return clipboard != null;
    }

    public String getText() {
        ensureClipboard();
        if (clipboard != null) {
            try {
                CharSequence text = clipboard.getText();
                // An empty clipboard returns null, the same as a missing manager or a thrown
                // exception.
                return text != null ? text.toString() : null;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void ensureClipboard() {
        if (clipboard == null) {
            try {
                clipboard = DeviceServices.getClipboardManager(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
