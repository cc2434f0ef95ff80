/*
 * A process-wide singleton that wires the host Application into AppConfig. It can be created from
 * attachBaseContext, through initializeOnAttachBaseContext, or from onCreate, through initialize.
 * Only the first call creates the instance. A later initialize returns the existing one without
 * calling onCreate, so an instance made from attachBaseContext needs an explicit onCreate. get
 * throws until one of the two has run.
 */
package com.uzmap.pkg.openapi;

import android.app.Application;
import android.content.Context;

import com.evdavex.sdk.DeepSetting;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.UZCoreUtil;

public class APICloud {

    private static APICloud instance;
    private Context appContext;
    private AppConfig core;

    private APICloud(Context context) {
        appContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context, so appContext is
        // never left null here.
        if (appContext == null) {
            appContext = context;
        }
        core = AppConfig.create(appContext);
    }

    public static APICloud initialize(Context c) {
        if (null == instance) {
            instance = new APICloud(c);
            // onCreate runs only on first creation. A second initialize call returns the existing
            // instance and does nothing else.
            instance.onCreate(c);
        }
        return instance;
    }

    public static final APICloud initializeOnAttachBaseContext(Context base) {
        if (null == instance) {
            instance = new APICloud(base);
            instance.core.attachBaseContext(base);
        }
        return instance;
    }

    public final void onCreate(Context ctx) {
        // The application context is cast to Application. A context whose application context is
        // not an Application throws ClassCastException.
        appContext = (Application) ctx.getApplicationContext();
        // The flag lets AppConfig tell the main process from secondary processes.
        final boolean isMain = UZCoreUtil.isMainProcess(ctx);
        core.onCreate(appContext, isMain);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public static void setDebug(boolean isDebug) {
        DeepSetting.setDebug(isDebug);
    }

    public static boolean debugEnable() {
        return DeepSetting.debugEnable();
    }

    public static APICloud get() {
        if (null == instance) {
            throw new RuntimeException("You must call APICloud.initialize at first!");
        }
        return instance;
    }

    public Context getContext() {
        return appContext;
    }
}
