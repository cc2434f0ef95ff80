/*
 * Reads whether the installed app was built debuggable from its application flags, and answers
 * false while AppConfig has no context yet.
 */
package com.uzmap.pkg.uzapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.uzmap.pkg.uzcore.AppConfig;

/**
 * Build flags of the installed app.
 */
public class AppFlags {

    public static boolean isAppDebug() {
        Context context = AppConfig.get().getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
