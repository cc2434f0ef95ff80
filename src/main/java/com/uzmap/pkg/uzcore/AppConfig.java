/*
 * Holds the single process-wide settings object: the application context, the widget settings
 * parsed lazily from config.json in assets, the start page derived from them, the access rules,
 * the registered page event listeners and the update configuration. The context arrives through
 * create, attachBaseContext or onCreate, and settings read before it exists are cached as an empty
 * object. The start page follows the current widget root and switches to a smart update's local
 * copy once one exists.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.res.Configuration;

import com.evdavex.core.mam.UpdateManager;
import com.evdavex.update.UpdateConfig;
import com.uzmap.pkg.openapi.APIEventCenter;
import com.uzmap.pkg.uzcore.access.AccessControl;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.widget.net.ConnectivityMonitor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's settings, read from the widget's config.json, and the process-wide hooks of the
 * engine. One instance per process, whichever accessor asks first.
 */
public class AppConfig {

    public static final String WIDGET_ROOT = "file:///android_asset/widget/";
    static final String CONFIG_FILE = "widget/config.json";

    private static AppConfig instance;

    private Context context;
    private JSONObject widget;
    private PageEntity homeEntity;
    private UpdateConfig updateConfig;
    private AccessControl accessControl;
    private final List<WebViewEventListener> listeners = new ArrayList<WebViewEventListener>();

    private AppConfig() {
    }

    /**
     * Safe before the application has a base context: the context is taken later, in
     * attachBaseContext or onCreate.
     */
    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static AppConfig getInstance() {
        return getInstance(null);
    }

    public static AppConfig get() {
        return getInstance(null);
    }

    public static AppConfig create(Context context) {
        AppConfig config = getInstance(context);
        // Unlike the getInstance family, create always replaces the stored context with the given
        // one.
        config.context = context;
        return config;
    }

    public void attachBaseContext(Context base) {
        // Only an empty context is filled, so one set earlier by create is kept.
        if (context == null) {
            context = base;
        }
    }

    public void onCreate(Context ctx, boolean isMainProcess) {
        // The application context is preferred because this object lives for the whole process and
        // would otherwise keep an Activity alive; the passed context serves when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (isMainProcess) {
            APIEventCenter.init(context);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing here depends on the configuration; pages measure themselves again on layout.
    }

    public Context getContext() {
        return context;
    }

    /**
     * True once the app has started with a context, so the engine may serve pages.
     */
    public boolean isEnabled() {
        return context != null;
    }

    /**
     * The settings of the widget, or an empty object when config.json is missing or broken.
     */
    public synchronized JSONObject getWidget() {
        // Whatever comes back, including the empty object for a missing context, is cached, so
        // config.json is read at most once and a call made before the context arrives leaves the
        // settings empty for good.
        if (widget == null) {
            widget = readWidget();
        }
        return widget;
    }

    private JSONObject readWidget() {
        if (context == null) {
            return new JSONObject();
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            // The whole file is buffered and decoded as UTF-8 once, since JSONObject needs the
            // complete text.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(out.toString("UTF-8"));
        } catch (IOException e) {
            // Read and parse failures both yield an empty object, so every opt lookup falls back
            // to its default.
            return new JSONObject();
        } catch (JSONException e) {
            return new JSONObject();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * The start page of the widget, or null when the widget names none.
     */
    public synchronized PageEntity getHomeEntity() {
        if (homeEntity == null) {
            // A missing or empty startPage returns null without caching anything, so each call
            // checks the settings again.
            if (getWidget().optString("startPage", "").length() == 0) {
                return null;
            }
            homeEntity = createHome(WIDGET_ROOT);
        }
        // The local copy of the widget that a smart update wrote replaces the packaged one.
        String localRoot = homeEntity.getLocalRoot();
        // After the first build the page is checked on every call: once a local root exists, a
        // page still built on the packaged root no longer matches it and is rebuilt on the local
        // root, and later calls keep that page while the roots agree.
        String root = localRoot != null ? localRoot : WIDGET_ROOT;
        if (!root.equals(homeEntity.getWidgetPath())) {
            homeEntity = createHome(root);
        }
        return homeEntity;
    }

    private PageEntity createHome(String root) {
        JSONObject w = getWidget();
        // The start page path is appended to the root as written; mode stays null when the
        // settings have none.
        PageEntity home = PageEntity.create(root + w.optString("startPage", ""), w.optString("mode", null));
        home.appId = getAppId();
        home.debug = w.optBoolean("debug", false);
        home.setWidget(getAppId(), w.optString("name", ""), root);
        return home;
    }

    /**
     * The page used while no window is open: the home page, else the packaged index page.
     */
    public PageEntity getDefaultPage() {
        PageEntity home = getHomeEntity();
        if (home != null) {
            return home;
        }
        // The fallback when no start page is set: index.html under the packaged root, with no mode
        // and only the app id.
        PageEntity page = PageEntity.create(WIDGET_ROOT + "index.html", null);
        page.appId = getAppId();
        return page;
    }

    /**
     * Which pages may call the api, from the widget settings.
     */
    public synchronized AccessControl getAccessControl() {
        if (accessControl == null) {
            accessControl = new AccessControl(getWidget().optJSONArray("access"));
        }
        return accessControl;
    }

    /**
     * True for a page of the widget that config.json lists under "enginePages" (paths in the
     * widget's folder): the native engine shows it.
     */
    public boolean isEnginePage(String url) {
        JSONArray pages = getWidget().optJSONArray("enginePages");
        PageEntity home = getHomeEntity();
        String root = home != null ? home.getWidgetPath() : WIDGET_ROOT;
        // Whole strings are compared, so a URL that carries a query or fragment does not match; a
        // missing list gives false.
        for (int i = 0; pages != null && i < pages.length(); i++) {
            if ((root + pages.optString(i)).equals(url)) {
                return true;
            }
        }
        return false;
    }

    public String getAppId() {
        // Empty when the settings lack appId, which includes every call made before the context
        // arrives.
        return getWidget().optString("appId", "");
    }

    public String getAppKey() {
        return getWidget().optString("appKey", "");
    }

    public void register(WebViewEventListener listener) {
        synchronized (listeners) {
            // Duplicates are skipped, so a listener registered twice is still told once per event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unregister(WebViewEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * A copy, so listeners may unregister while they are told.
     */
    public List<WebViewEventListener> getEventListeners() {
        synchronized (listeners) {
            return new ArrayList<WebViewEventListener>(listeners);
        }
    }

    /**
     * Starts or stops telling the registered listeners about network changes.
     */
    public void setConnectivityListen(boolean listen) {
        if (listen) {
            ConnectivityMonitor.getInstance().start(context);
        } else {
            ConnectivityMonitor.getInstance().stop();
        }
    }

    /**
     * No push platform is built into this app.
     */
    public UZPlatformBridge getPlatformBridge() {
        return null;
    }

    public void setUpdateConfig(UpdateConfig config) {
        this.updateConfig = config;
    }

    public UpdateConfig getUpdateConfig() {
        return updateConfig;
    }

    /**
     * Applies the incremental packages that the update server of the widget's settings ("update")
     * offers; a result goes to the UpdateConfig's callback.
     */
    public void checkUpdate() {
        UpdateManager.getInstance().startSmartUpdate(null, null, null);
    }
}
