/*
 * Holds the one file mode the engine uses for its own preferences files; the class is never
 * instantiated.
 */
package com.uzmap.pkg.uzcore.external;

import android.content.Context;

/**
 * The mode the engine opens its own SharedPreferences files in.
 */
public final class ContextModes {

    /**
     * Private mode: only this app can read or write the files.
     */
    public static final int PREFERENCES_MODE = Context.MODE_PRIVATE;

    private ContextModes() {
    }
}
