/*
 * Keeps one text panel per Activity that shows an app id line above the logged lines. get finds or
 * makes the panel, show adds it to the Activity's content frame, log appends a line and rewrites
 * the whole text, and dismiss (also reachable by tapping when allowed) takes it out again. show
 * needs the Activity's content view to exist, and the shown flag keeps show and dismiss from
 * acting twice.
 */
package com.uzmap.pkg.uzcore.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.WeakHashMap;

/**
 * The debug panel of an Activity in app mode: the app's id and the pages' log, shown over the
 * pages.
 */
public class DebugPanel {

    /**
     * Weak keys let a finished Activity be garbage-collected; its panel then leaves the map with
     * it.
     */
    private static final WeakHashMap<Activity, DebugPanel> panels = new WeakHashMap<Activity, DebugPanel>();

    private final Activity activity;
    private final TextView view;
    private final StringBuilder lines = new StringBuilder();
    private ShowChecker checker;
    private String appInfo = "";
    private boolean shown;

    private DebugPanel(Activity activity) {
        this.activity = activity;
        this.view = new TextView(activity);
        view.setTextColor(Color.WHITE);
        // Black with partial alpha, so the pages stay visible below the text.
        view.setBackgroundColor(0xAA000000);
        // 11 in scaled pixels, the default unit of setTextSize.
        view.setTextSize(11);
    }

    /**
     * Synchronized because WeakHashMap is not thread-safe and two calls must not make two panels
     * for one Activity.
     */
    public static synchronized DebugPanel get(Activity activity) {
        DebugPanel panel = panels.get(activity);
        if (panel == null) {
            panel = new DebugPanel(activity);
            panels.put(activity, panel);
        }
        return panel;
    }

    public void setOptions(int type, Object value) {
        // Type 0 aligns the text at the bottom, any other type at the top; the value is not read,
        // and the panel itself stays at the bottom of the frame.
        view.setGravity(type == 0 ? Gravity.BOTTOM : Gravity.TOP);
    }

    public void setShowChecker(ShowChecker checker) {
        this.checker = checker;
    }

    public void setAppInfo(boolean appDebug, String appId) {
        // e.g. appDebug true and appId "A1" give the header "debug A1\n", and the text is rebuilt
        // with the lines already logged.
        appInfo = (appDebug ? "debug " : "") + appId + "\n";
        view.setText(appInfo + lines);
    }

    /**
     * With dismissOver the panel goes away when the user taps it, if the checker lets it.
     */
    public void setDismissOver(boolean dismissOver) {
        // Passing false sets a null listener, which removes any earlier tap handler.
        view.setOnClickListener(dismissOver ? new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Without a checker, any tap dismisses the panel.
                if (checker == null || checker.check()) {
                    dismiss();
                }
            }
        } : null);
    }

    public boolean isShown() {
        return shown;
    }

    public void show() {
        // Adding the same view a second time would throw, because it already has a parent.
        if (shown) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Full width and only as tall as its text, placed at the bottom of the content frame and
        // drawn over the pages added before it.
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        shown = true;
    }

    public void dismiss() {
        // The view's parent is the content frame that show added it to.
        if (shown) {
            ((ViewGroup) view.getParent()).removeView(view);
            shown = false;
        }
    }

    public void onResume() {
        // onResume and onPause only change visibility and keep the view attached, so isShown stays
        // true through a pause.
        view.setVisibility(android.view.View.VISIBLE);
    }

    public void onPause() {
        view.setVisibility(android.view.View.INVISIBLE);
    }

    public void log(int level, String tag, String msg) {
        // The level does not change the text; each line is "tag: msg".
        lines.append(tag).append(": ").append(msg).append('\n');
        view.setText(appInfo + lines);
    }

    public void onForbiddenAccess(String module, String method, String appKey) {
        // Reported as a warning with the app key as its tag, e.g. "K1: access forbidden: fs.read".
        log(android.util.Log.WARN, appKey, "access forbidden: " + module + "." + method);
    }

    public static class Options {

        public final int type;
        public Object value;

        public Options(int type) {
            this.type = type;
        }

        /**
         * Any non-negative type passes.
         */
        public boolean verify() {
            return type >= 0;
        }
    }

    public interface ShowChecker {
        boolean check();
    }
}
