/*
 * Reads one string entry from the manifest meta-data of the app's own package.
 */
package com.uzmap.pkg.uzmodules.uzWx.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Util {

    /**
     * The app's WeChat app id: the manifest's "wx_appid" meta-data, or null when it is not set.
     */
    public static String getAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares no meta-data at all, and a missing
            // key also gives null.
            return info.metaData != null ? info.metaData.getString("wx_appid") : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
