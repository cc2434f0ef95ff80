/*
 * Shows sync progress as one text of the title followed by the success and fail counts, and
 * dismisses itself on the main thread when start's time limit passes. init must run before start
 * or update, since it creates the text view they write to.
 */
package com.uzmap.pkg.wifidebug;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * The progress of a sync from the debugging computer: the file at hand and how many came and
 * failed. It closes by itself when the sync does not end in its time.
 */
public class TipDialog extends Dialog {

    /**
     * A main-looper handler, so the timeout dismisses on the UI thread whichever thread called
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private TextView text;

    public TipDialog(Context context) {
        super(context);
    }

    public void init() {
        setTitle("\u540c\u6b65\u4e2d");
        // Not cancelable, so only the timeout or its owner closes it.
        setCancelable(false);
        text = new TextView(getContext());
        int padding = UZCoreUtil.dipToPix(16);
        text.setPadding(padding, padding, padding, padding);
        setContentView(text);
    }

    /**
     * A sync starts that is to end within timeout ms (none when 0).
     */
    public void start(int timeout) {
        update("", 0, 0);
        // Drops any earlier timer, so only the limit of the latest start counts.
        handler.removeCallbacks(this.timeout);
        if (timeout > 0) {
            handler.postDelayed(this.timeout, timeout);
        }
    }

    public void update(String title, int success, int fail) {
        text.setText(title + "\n\u6210\u529f " + success + "  \u5931\u8d25 " + fail);
    }
}
