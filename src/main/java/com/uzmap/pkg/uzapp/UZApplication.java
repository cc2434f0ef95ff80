/*
 * Application subclass that hands lifecycle events to the AppConfig singleton and pins resources
 * to a default configuration. attachBaseContext installs MultiDex when available, then passes the
 * base context on. onCreate tells AppConfig whether this is the main process, and configuration
 * changes are forwarded as they arrive. getResources resets the configuration to defaults on its
 * first call and caches the result.
 */
package com.uzmap.pkg.uzapp;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.uzmap.pkg.intent.ClassUtils;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.UZCoreUtil;

import java.util.Locale;

public class UZApplication extends Application {

    private Resources cachedResources;

    /**
     * Initialized in the constructor, before attachBaseContext runs, so getInstance receives this
     * application before its base context is attached.
     */
    private AppConfig coreManager = AppConfig.getInstance( this );

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isMainProcess = UZCoreUtil.isMainProcess( this );
        coreManager.onCreate( this, isMainProcess );
    }

    @Override
    protected void attachBaseContext( Context base ) {
        super.attachBaseContext( base );
        if ( ClassUtils.isMultiDexAvailable() ) {
            // MultiDex has to be installed before classes in secondary dex files load, which is
            // why it precedes the AppConfig call.
            MultiDex.install( this );
        }
        coreManager.attachBaseContext( base );
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        coreManager.onConfigurationChanged( newConfig );
    }

    @Override
    public Resources getResources() {
        // The reset to defaults is applied only on the first call; later calls return the cached
        // object untouched.
        if ( cachedResources != null ) {
            return cachedResources;
        }
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        // setToDefaults leaves locale null and fontScale 1, so the updated resources use the
        // default locale and ignore the user's font-size setting.
        configuration.setToDefaults();
        if ( configuration.locale == null ) {
            configuration.locale = Locale.getDefault();
        }
        res.updateConfiguration( configuration, res.getDisplayMetrics() );
        cachedResources = res;
        return cachedResources;
    }

}
