/*
 * A lazily built process-wide singleton that rereads the widget settings from AppConfig on every
 * query, so each flag follows the current config and is false when its key is absent.
 */
package com.uzmap.pkg.uzcore;

import org.json.JSONObject;

/**
 * How the app runs, from the widget settings: as a cloud-compiled app, in window (app loader) mode,
 * and with an immersive status bar.
 */
public class RuntimeMode {

    private static RuntimeMode instance;

    /**
     * Synchronized so that two threads calling first at once still share one instance.
     */
    public static synchronized RuntimeMode getInstance() {
        if (instance == null) {
            instance = new RuntimeMode();
        }
        return instance;
    }

    private JSONObject widget() {
        return AppConfig.get().getWidget();
    }

    public boolean isCloudMode() {
        return widget().optBoolean("cloudMode", false);
    }

    public boolean isWindowMode() {
        return widget().optBoolean("windowMode", false);
    }

    public boolean isImmerseOpen() {
        return widget().optBoolean("statusBarImmerse", false);
    }
}
