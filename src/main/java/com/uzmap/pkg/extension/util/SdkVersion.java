/*
 * Exposes the running platform's API level as a constant that is read once, when the class loads.
 */
package com.uzmap.pkg.extension.util;

import android.os.Build;

/**
 * The platform API level the app runs on.
 */
public final class SdkVersion {

    public static final int level = Build.VERSION.SDK_INT;

    private SdkVersion() {
    }
}
