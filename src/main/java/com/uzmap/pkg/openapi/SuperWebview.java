/*
 * Hosts one engine view (a WindowStack) inside a FrameLayout and offers a WebView-like API on top
 * of it. The constructor takes optional open info, which is either kept as a tab layout
 * configuration or handed to the shared WebContainer as extra data. start() turns a URL, or the
 * home page when none is given, into a PageEntity. initialize() then builds the engine view on
 * first use, or loads the entity into the existing one, and realStart() starts the engine and, for
 * the first instance that accepts the client, kicks off the app update check. Most passthrough
 * methods first build the engine lazily with the default start URL. They then reach the current
 * WebView through engine view, page controller, frame and host, and log a warning instead of
 * acting when no WebView is there.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evdavex.core.app.ActivityProvider;
import com.evdavex.core.layout.LayoutUtils;
import com.uzmap.pkg.uzcore.PathUtils;
import com.evdavex.common.util.StringUtil;
import com.evdavex.common.web.UserAgentUtil;
import com.evdavex.log.LogConfig;
import com.evdavex.sdk.WebShare;
import com.evdavex.update.UpdateConfig;
import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.intent.IntentParams;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.KeyEvents;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.UrlResolver;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.engine.EngineHelper;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.widget.TabLayoutInfo;

import java.util.HashMap;

import org.json.JSONObject;

public final class SuperWebview extends FrameLayout {

    /**
     * Static, so it is shared by every SuperWebview: the first startupProcess call sets it and
     * later calls return at once.
     */
    private static boolean startupDone = false;

    /**
     * Container looked up from the constructor's context; it takes the extra data, applies the
     * status bar, handles activity results and gets viewClient as its listener.
     */
    private WebContainer viewManager;
    /**
     * Client object passed to both the container and each engine view; API and chrome listeners
     * are stored on it, and destroy() tears it down.
     */
    private final ViewClient viewClient;

    /**
     * Holds the constructor's info only when it was not taken as a tab layout; setOpenInfo never
     * updates it.
     */
    private Object openInfo;
    /**
     * When false, realStart still starts the engine but skips startupProcess, so this instance
     * never triggers the update check.
     */
    private boolean acceptClient = true;
    /**
     * Set after the first createSuperView; from then on initialize loads pages into the existing
     * engine view instead of building a new one.
     */
    private boolean initialized;
    /**
     * Once set, changeEngineModeIfNeeded returns at once, so this instance rebuilds its engine
     * view for a new or shared engine mode at most once.
     */
    private boolean engineModeChanged = false;
    /**
     * loadUrl parks URLs in pendingUrl until this becomes true in onAttachedToWindow.
     */
    private boolean attachedToWindow;
    private TabLayoutInfo tabLayoutInfo;
    /**
     * Only the most recent URL given before attachment is kept; each earlier one is overwritten.
     */
    private String pendingUrl;
    /**
     * The single engine child view: null before the first initialize and again after destroy(),
     * which is why every engine call checks it.
     */
    private WindowStack engineView;
    /**
     * Last URL given to a non-empty start() or an attached loadUrl; getUrl returns it when no host
     * view exists.
     */
    private String startUrl;
    /**
     * Stays null until setForceDarkAllowed runs on Android Q or later.
     */
    private Boolean forceDarkAllowed = null;

    public SuperWebview(Context context, Object info) {
        // viewClient and viewManager are assigned before tryToTablayoutInfo because a parsed,
        // enabled tab layout builds the engine view right away, and createSuperView uses both.
        super(context);
        viewClient = new ViewClient(this);
        viewManager = WebContainer.getInstanceOrNull(context);
        if (!tryToTablayoutInfo(info)) {
            openInfo = info;
            // The info's string form is passed as extra data, or null when no info was given.
            viewManager.setExtraData(openInfo != null ? openInfo.toString() : null);
        }
    }

    public final void setApiListener(APIListener client) {
        viewClient.setApiListener(client);
    }

    public final void setImmerseState(boolean immerse) {
        viewClient.setImmerseState(immerse);
    }

    public final void setOpenInfo(Object openInfo) {
        // Only tab layout info is kept here; any other value is dropped and openInfo stays
        // unchanged.
        tryToTablayoutInfo(openInfo);
    }

    public final void setAcceptClient(boolean accept) {
        this.acceptClient = accept;
    }

    public final void setInnerMode(boolean isInner) {
        viewClient.setInnerMode(isInner);
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " setInnerMode: " + isInner);
        }
    }

    public void start() {
        start(null);
    }

    public void start(String url) {
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " start: " + url);
        }
        // The default is computed up front but only used when url is empty.
        String defaultStartUrl = getDefaultStartUrl();
        PageEntity entity = null;
        // An empty URL loads the home page directly; startUrl is not changed and no widget path
        // rewrite is applied.
        if (TextUtils.isEmpty(url)) {
            url = defaultStartUrl;
            entity = PageEntity.create(url, null);
        } else {
            ModuleUtils moduleParams = ModuleUtils.parse(url);
            // The normalized form is only used to look up a registered local page; the entity
            // created further down uses the raw or rewritten url instead.
            String normalizedUrl = UrlResolver.normalizePath(url);
            if (PathUtils.isLocalFilePath(normalizedUrl)) {
                entity = PageEntity.findByUrl(normalizedUrl);
                // Module parameters parsed from the URL fill in a found entity only when it has
                // none of its own, so registered parameters win.
                if (entity != null && moduleParams != null) {
                    if (entity.moduleParams == null) {
                        entity.moduleParams = moduleParams;
                    }
                }
            }
            // The caller's original string is recorded, not the normalized or rewritten one.
            startUrl = url;
        }
        // Remote URLs, unregistered local pages and the empty case fall here. Widget paths may be
        // moved under the home page's root before a fresh entity is made.
        if (entity == null) {
            url = ifNeededTransUrl(url);
            entity = PageEntity.create(url, null);
        }
        // Must come before realStart, which calls engineView.startEngine and relies on initialize
        // having created the engine view.
        initialize(entity);
        realStart();
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + hashCode() + " final start: " + entity.getUrl());
        }
    }

    private void realStart() {
        // The engine starts on every call. The update check only runs when acceptClient is set,
        // and only once because of the static flag.
        engineView.startEngine();
        if (acceptClient) {
            startupProcess();
        }
    }

    public String getDefaultStartUrl() {
        String url;

        // The configured home page wins; without one the bundled widget index asset is used.
        PageEntity homePage = AppConfig.getInstance().getHomeEntity();
        if (homePage != null) {
            url = homePage.getUrl();
        } else {
            url = "file:///android_asset/widget/index.html";
        }
        return url;
    }

    private void initialize(PageEntity entity) {
        // On repeat calls the engine view may first be rebuilt for a new or shared engine mode,
        // and the entity is then loaded into whichever view is current.
        if (initialized) {
            changeEngineModeIfNeeded(entity);
            engineView.load(entity);
        } else {
            // First call: build the engine view, then mark it initialized and apply the status bar
            // through the container.
            createSuperView(entity);
            initialized = true;
            viewManager.applyStatusBar();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (engineView == null) {
            return;
        }
        // Only GONE and VISIBLE are forwarded; INVISIBLE reaches neither onHidden nor onShown.
        if (View.GONE == visibility) {
            engineView.onHidden();
        } else if (View.VISIBLE == visibility) {
            engineView.onShown();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // The flag is set before the posted runnable runs, so the deferred loadUrl passes the
        // attachment check instead of parking the URL again.
        attachedToWindow = true;
        super.onAttachedToWindow();
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + this.hashCode() + " onAttachedToWindow... " + this.pendingUrl);
        }
        // The parked URL is loaded on a later pass of the message queue, after attachment has
        // finished, and cleared once loaded.
        if (pendingUrl != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(pendingUrl);
                    pendingUrl = null;
                }
            });
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public boolean windowBack() {
        if (engineView != null) {
            // When the engine says a page handles BACK, the key is sent to the engine and counted
            // as consumed. Otherwise the result of the engine's own history step is returned, and
            // false when there is no engine.
            if (shouldOverrideKeyPress(KeyEvents.KeyAction.BACK)) {
                engineView.sendKey(KeyEvents.KeyAction.BACK, false);
                return true;
            } else {
                return engineView.goBack();
            }
        }
        return false;
    }

    public boolean windowCanBack() {
        if (engineView != null) {
            return engineView.canGoBack();
        }
        return false;
    }

    private boolean shouldOverrideKeyPress(KeyEvents.KeyAction key) {
        // True only when an engine view exists and reports the key as handled; without an engine
        // it is always false.
        if (engineView != null) {
            if (engineView.isKeyHandled(key)) {
                return true;
            }
        }
        return false;
    }

    public final void evaluateJavascript(String js) {
        evaluateJavascript(null, js);
    }

    public final void evaluateJavascript(String wname, String js) {
        evaluateJavascript(wname, null, js);
    }

    public final void evaluateJavascript(String wname, String fname, String js) {
        evaluateJavascript(wname, fname, js, null);
    }

    /**
     * Unlike the WebView passthroughs, this does not build the engine lazily: before start or
     * after destroy the script is silently dropped. Null window and frame names are passed through
     * to the engine unchanged.
     */
    public final void evaluateJavascript(String wname, String fname, String js, ValueCallback valueCallback) {
        if (engineView != null) {
            JsEvalParams param = new JsEvalParams();
            param.winName = wname;
            param.frameName = fname;
            param.script = js;
            param.callback = valueCallback;
            engineView.evaluateScript(param);
        }
    }

    public final void addHtml5EventListener(Html5EventListener listener) {
        // Registration goes to the global APIEventCenter with this view's context, not to the
        // engine view, so it works before the engine exists.
        APIEventCenter.get().addHtml5EventListener(getContext(), listener);
    }

    public final void removeHtml5EventListener(Html5EventListener listener) {
        // A null listener is ignored; the add method applies no such check.
        if (listener == null) {
            return;
        }
        APIEventCenter.get().removeHtml5EventListener(getContext(), listener);
    }

    public final void removeAllHtml5EventListener() {
        APIEventCenter.get().removeAllHtml5EventListener(getContext());
    }

    public final void sendEventToHtml5(String event, JSONObject param) {
        // Wraps the name and JSON params in an EventEntity and reuses sendEvent.
        EventEntity entity = new EventEntity(event, param);
        sendEvent(entity);
    }

    public final void sendEvent(EventEntity entity) {
        // The entity's name and extra become an EventMessage dispatched by the engine; with no
        // engine view the event is lost.
        if (engineView != null) {
            EventMessage message = new EventMessage(null, null);
            message.eventName = entity.name;
            message.params = entity.extra;
            engineView.dispatchEvent(message);
        }
    }

    public final void onPause() {
        // Lifecycle calls reach the engine only while it exists; before start or after destroy
        // they do nothing.
        if (engineView != null) {
            engineView.onPause();
        }
    }

    public final void onResume() {
        if (engineView != null) {
            engineView.onResume();
        }
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (LogConfig.enabled) {
            LogConfig.debug("SuperWebview@" + this.hashCode() + " onActivityResult: " + requestCode + ", " + resultCode + ", " + IntentParams.extractParams(intent));
        }
        // Forwarded to the container whether or not the engine view exists, so results arrive even
        // before initialization.
        viewManager.handleActivityResult(requestCode, resultCode, intent);
    }

    public final void onNetworkChanged(boolean available, String type) {
        if (engineView != null) {
            engineView.onNetworkChanged(available, type);
        }
    }

    private final void startupProcess() {
        // The flag is set before any work, so later instances return here even if this first setup
        // goes on to fail.
        if (startupDone) {
            return;
        }
        startupDone = true;

        // The callback refuses app reboot and finish requests, reports the native SDK as the
        // caller, and resolves the activity from this view's context.
        UpdateConfig updateConfig = new UpdateConfig(new UpdateConfig.UpdateCallback() {
            @Override
            public boolean requestRebootApp() {
                return false;
            }

            @Override
            public boolean requestFinishApp(boolean isAfterUpdate) {
                return false;
            }

            @Override
            public Activity getActivity() {
                return ActivityProvider.getActivity(getContext());
            }

            @Override
            public boolean isFromNativeSDK() {
                return true;
            }

            @Override
            public void onSmartUpdateFinish(boolean status, PatchInfo lastPatchInfo) {
                // Smart update results go to whichever engine view is current when they arrive,
                // and are dropped after destroy().
                if (engineView != null) {
                    engineView.onSmartUpdate(status, lastPatchInfo);
                }
            }
        });

        AppConfig.getInstance().setUpdateConfig(updateConfig);
        // Only runs once the callback config above is registered, so any update result has a
        // callback to reach.
        AppConfig.getInstance().checkUpdate();
    }

    /**
     * 如果加了保护，则保持原样
     */
    private String ifNeededTransUrl(String url) {
        // The URL is left as it is when null, when FileSystem is locked, or when the home page is
        // missing or not in widget mode.
        if (url == null) {
            return url;
        }
        if (FileSystem.isLocked()) {
            return url;
        }
        PageEntity mainEntity = AppConfig.getInstance().getHomeEntity();
        if (mainEntity == null) {
            return url;
        } else if (!mainEntity.widgetMode) {
            return url;
        }
        int loc = url.indexOf("widget/");
        if (loc > 0) {
            String newPart = url.substring(loc);
            String widgetUrl = mainEntity.getUrl();
            loc = widgetUrl.indexOf("widget/");
            if (loc > 0) {
                widgetUrl = widgetUrl.substring(0, loc);
                return widgetUrl + newPart;
            }
        }
        return url;
    }

    public final void loadUrl(String url) {
        // Before attachment the URL is only parked; startUrl is not updated until the deferred
        // call runs.
        if (!attachedToWindow) {
            pendingUrl = url;
            return;
        }
        if (LogConfig.enabled) {
            Activity act = ActivityProvider.getActivity(getContext());
            LogConfig.debug("SuperWebview@" + this.hashCode() + "|" + (act != null ? act.hashCode() : "null") + " loadUrl: " + url);
        }
        startUrl = url;
        // Builds the engine with the default start URL if nothing has started it yet, so a first
        // loadUrl works without start().
        checkWithNullUrlInitialized();
        // With a tab layout the URL is only recorded in startUrl; the engine is restarted instead
        // of loading it, unless destroy() has released it.
        if (this.tabLayoutInfo != null) {
            if (LogConfig.enabled) {
                LogConfig.debug("SuperWebview@" + this.hashCode() + " loadUrl tabLayoutInfo is not null.");
            }
            if (engineView != null) {
                realStart();
            }
            return;
        }
        // makeRealUrlAndSuperViewIfNeeded returns null when it has already restarted the engine
        // itself, so nothing more is loaded here.
        if (getCurAPIView() != null) {
            url = makeRealUrlAndSuperViewIfNeeded(url);
            if (url != null) {
                getCurAPIView().loadUrl(url, null);
            }
        } else {
            LogConfig.warn("SuperWebview loadUrl method in, but WebView is null.");
        }
    }

    public final void clearHistory() {
        // Like the other passthroughs below: build lazily, then act only when the current host is
        // a real WebView, otherwise log a warning and do nothing.
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().clearHistory();
        } else {
            LogConfig.warn("SuperWebview clearHistory method in, but WebView is null.");
        }
    }

    public final void clearCache(boolean includeDiskFiles) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().clearCache(includeDiskFiles);
        } else {
            LogConfig.warn("SuperWebview clearCache method in, but WebView is null.");
        }
    }

    public final void clearFormData() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().clearFormData();
        } else {
            LogConfig.warn("SuperWebview clearFormData method in, but WebView is null.");
        }
    }

    public final String getUrl() {
        checkWithNullUrlInitialized();
        // Uses the host view, so this also works when the host is not a WebView; with no host it
        // falls back to startUrl, then to null.
        if (getCurAPIView() != null) {
            return getCurAPIView().getUrl();
        } else if (startUrl != null) {
            LogConfig.warn("SuperWebview getUrl method in, but WebView is null. return startUrl. ");
            return startUrl;
        } else {
            LogConfig.warn("SuperWebview getUrl method in, but WebView is null.");
        }
        return null;
    }

    public final WebSettings getSettings() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            return getCurWebView().getSettings();
        } else {
            LogConfig.warn("SuperWebview getSettings method in, but WebView is null.");
        }
        return null;
    }

    public final String getOriginalUrl() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            return getCurWebView().getOriginalUrl();
        } else {
            LogConfig.warn("SuperWebview getOriginalUrl method in, but WebView is null.");
        }
        return null;
    }

    public final void stopLoading() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().stopLoading();
        } else {
            LogConfig.warn("SuperWebview stopLoading method in, but WebView is null.");
        }
    }

    public final void postUrl(String url, byte[] postData) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().postUrl(url, postData);
        } else {
            LogConfig.warn("SuperWebview postUrl method in, but WebView is null.");
        }
    }

    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
            if (LogConfig.enabled) {
                LogConfig.debug("SuperWebview@" + this.hashCode() + " loadDataWithBaseURL: " + data);
            }
        } else {
            LogConfig.warn("SuperWebview loadDataWithBaseURL method in, but WebView is null.");
        }
    }

    public final boolean canGoBack() {
        // The navigation methods skip lazy initialization, so before start they only warn and
        // report false.
        if (getCurWebView() != null) {
            return getCurWebView().canGoBack();
        } else {
            LogConfig.warn("SuperWebview canGoBack method in, but WebView is null.");
        }
        return false;
    }

    public final void goBack() {
        if (getCurWebView() != null) {
            getCurWebView().goBack();
        } else {
            LogConfig.warn("SuperWebview goBack method in, but WebView is null.");
        }
    }

    public final boolean canGoForward() {
        if (getCurWebView() != null) {
            return getCurWebView().canGoForward();
        } else {
            LogConfig.warn("SuperWebview canGoForward method in, but WebView is null.");
        }
        return false;
    }

    public final void goForward() {
        if (getCurWebView() != null) {
            getCurWebView().goForward();
        } else {
            LogConfig.warn("SuperWebview goForward method in, but WebView is null.");
        }
    }

    public final boolean canGoBackOrForward(int steps) {
        if (getCurWebView() != null) {
            return getCurWebView().canGoBackOrForward(steps);
        } else {
            LogConfig.warn("SuperWebview canGoBackOrForward method in, but WebView is null.");
        }
        return false;
    }

    public final void goBackOrForward(int steps) {
        if (getCurWebView() != null) {
            getCurWebView().goBackOrForward(steps);
        } else {
            LogConfig.warn("SuperWebview goBackOrForward method in, but WebView is null.");
        }
    }

    public final WebBackForwardList copyBackForwardList() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            return getCurWebView().copyBackForwardList();
        } else {
            LogConfig.warn("SuperWebview copyBackForwardList method in, but WebView is null.");
        }
        return null;
    }

    public final void reload() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().reload();
        } else {
            LogConfig.warn("SuperWebview reload method in, but WebView is null.");
        }
    }

    public final void setWebviewBackgroundColor(int color) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setBackgroundColor(color);
        } else {
            LogConfig.warn("SuperWebview setBackgroundColor method in, but WebView is null.");
        }
    }

    public final void destroy() {
        // The engine view is detached and released. Because initialized stays true, later calls do
        // not rebuild it: passthroughs just warn, and engine calls are skipped.
        if (engineView != null) {
            removeView(engineView);
            engineView.release();
            engineView = null;
        }
        if (viewClient != null) {
            viewClient.destroy();
        }
    }

    public final void setWebviewHorizontalScrollBarEnabled(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setHorizontalScrollBarEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setHorizontalScrollBarEnabled method in, but WebView is null.");
        }
    }

    public final void setWebviewVerticalScrollBarEnabled(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setVerticalScrollBarEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setVerticalScrollBarEnabled method in, but WebView is null.");
        }
    }

    public final void setWebviewOverScrollMode(int mode) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setOverScrollMode(mode);
        } else {
            LogConfig.warn("SuperWebview setOverScrollMode method in, but WebView is null.");
        }
    }

    public final void setSupportZoom(boolean enabled) {
        checkWithNullUrlInitialized();
        // The flag goes to the host's bounce setting, not to WebSettings zoom.
        if (getCurAPIView() != null) {
            getCurAPIView().setBounceEnabled(enabled);
        } else {
            LogConfig.warn("SuperWebview setSupportZoom method in, but WebView is null.");
        }
    }

    public final void setRefreshHeaderEnable(boolean enabled) {
        checkWithNullUrlInitialized();
        // Header enabling maps to the frame's sliding flag; the footer setter below maps to its
        // interactive flag.
        if (getCurFrame() != null) {
            getCurFrame().setSliding(enabled);
        } else {
            LogConfig.warn("SuperWebview setRefreshHeaderEnable method in, but WebView is null.");
        }
    }

    public final void setRefreshFooterEnable(boolean enabled) {
        checkWithNullUrlInitialized();
        if (getCurFrame() != null) {
            getCurFrame().setInteractive(enabled);
        } else {
            LogConfig.warn("SuperWebview setRefreshFooterEnable method in, but WebView is null.");
        }
    }

    public final void addJavascriptInterface(Object bridge, String name) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().addJavascriptInterface(bridge, name);
        } else {
            LogConfig.warn("SuperWebview addJavascriptInterface method in, but WebView is null.");
        }
    }

    public final void evaluateJavascript(String script, ValueCallback valueCallback) {
        evaluateJavascript(null, null, script, valueCallback);
    }

    /**
     * 判断APIView是否为空
     */
    public final boolean isWebviewNull() {
        // Neither null check builds the engine, so both report true before start. A host that is
        // not a WebView makes isWebviewNull false and isWebClientNull true.
        return getCurAPIView() == null;
    }

    /**
     * 判断浏览器是否为空
     */
    public final boolean isWebClientNull() {
        return getCurWebView() == null;
    }

    public final View getBrowserView() {
        return getCurWebView();
    }

    public final ViewGroup getViewGroup() {
        return this;
    }

    public final String getWindowName() {
        // Returns the current window's page URL as its name, or an empty string when there is no
        // engine or window.
        if (getCurWindow() != null) {
            return getCurWindow().getPageUrl();
        }
        return "";
    }

    public final String getFrameName() {
        // The current frame's URL serves as its name, or an empty string when there is none.
        if (getCurFrame() != null) {
            return getCurFrame().getUrl();
        }
        return "";
    }

    public final HashMap<Integer, String> getHitTestResult() {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            // The result is returned as a one-entry map from hit type to extra. It is null when
            // there is no WebView or no hit result.
            WebView.HitTestResult result = getCurWebView().getHitTestResult();
            if (result != null) {
                Integer key = result.getType();
                String value = result.getExtra();
                HashMap hashMap = new HashMap();
                hashMap.put(key, value);
                return hashMap;
            }
        } else {
            LogConfig.warn("SuperWebview getHitTestResult method in, but WebView is null.");
        }
        return null;
    }

    public final void setWebviewOnLongClickListener(View.OnLongClickListener listener) {
        checkWithNullUrlInitialized();
        if (getCurWebView() != null) {
            getCurWebView().setOnLongClickListener(listener);
        } else {
            LogConfig.warn("SuperWebview setOnLongClickListener method in, but WebView is null.");
        }
    }

    public final void setChromeListener(ChromeListener client) {
        viewClient.setChromeListener(client);
    }

    public final void setPullRefreshListener(PullRefreshListener listener) {
        checkWithNullUrlInitialized();
        if (getCurFrame() != null) {
            // Unlike the other setters, this one drops the listener silently, without a warning,
            // when no frame exists.
            getCurFrame().setPullRefreshListener(listener);
        }
    }

    public final void setTNSRes(String param) {
        // The value goes into the process-wide WebShare data under a fixed key and is not tied to
        // this view.
        setWebShare("yonyou_tns", param);
    }

    public final void setWebShare(String key, Object value) {
        WebShare.setGlobalData(key, value);
    }

    public final void appendUserAgent(String agent) {
        checkWithNullUrlInitialized();
        // There is no null check here: the current WebView, null or not, goes straight to
        // UserAgentUtil, as in setUserAgent and getUserAgent.
        UserAgentUtil.appendAgent(getCurWebView(), agent);
    }

    public final void setUserAgent(String userAgent) {
        checkWithNullUrlInitialized();
        UserAgentUtil.setAgent(getCurWebView(), userAgent);
    }

    public final void setForceDarkAllowed(boolean allow) {
        // Below Android Q the call is ignored entirely, and the value is not stored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            forceDarkAllowed = allow;
            checkWithNullUrlInitialized();
            if (getCurWebView() != null) {
                getCurWebView().setForceDarkAllowed(forceDarkAllowed);
            }
        }
    }

    public final String getUserAgent() {
        checkWithNullUrlInitialized();
        return UserAgentUtil.getAgent(getCurWebView());
    }

    private WebView getCurWebView() {
        // Only a host that really is a WebView is returned; other WebViewHost types give null,
        // which the WebView passthroughs treat as missing.
        WebViewHost host = getCurAPIView();
        if (host instanceof WebView) {
            return (WebView) host;
        }
        return null;
    }

    private WebViewHost getCurAPIView() {
        // Each step of the engine → controller → frame → host chain may be null, and any null gap
        // ends the chain as null.
        BaseFrameView frameView = getCurFrame();
        return frameView != null ? frameView.getWebView() : null;
    }

    private final BaseFrameView getCurFrame() {
        PageController window = getCurWindow();
        return window != null ? window.getPageFrame() : null;
    }

    private PageController getCurWindow() {
        // Null before the first initialize and after destroy(), which makes every getter above
        // return null.
        return engineView != null ? engineView.getPageController() : null;
    }

    private void checkWithNullUrlInitialized() {
        // After the first initialize this never acts again, even after destroy().
        if (isInitialized()) {
            return;
        }
        initialize(PageEntity.create(getDefaultStartUrl(), null));
    }

    private String makeRealUrlAndSuperViewIfNeeded(String url) {
        // Empty input comes back unchanged, and loadUrl then loads it as is unless it is null.
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        if (PathUtils.isLocalFilePath(url)) {
            // A registered page on the new engine causes a restart through start() with no
            // argument, so the engine reopens at the default start URL; null tells loadUrl not to
            // load anything itself.
            PageEntity entity = PageEntity.findByUrl(PathUtils.toFilePath(url));
            if (entity != null && entity.isNewEngine()) {
                changeEngineModeIfNeeded(entity);
                start();
                return null;
            } else {
                // A registered page with a local root is loaded from that root plus the URL's
                // relative part, after any engine mode switch.
                String localRoot = entity != null ? entity.getLocalRoot() : null;
                if (localRoot != null) {
                    changeEngineModeIfNeeded(entity);
                    return localRoot + UrlResolver.getRelativePart(url);
                }
            }
        } else if (PathUtils.isHttpUrl(url)) {
            // HTTP URLs switch engine mode from a fresh entity, if needed, and restart through
            // start(url); null stops loadUrl from loading them a second time.
            changeEngineModeIfNeeded(PageEntity.create(url, null));
            start(url);
            return null;
        }
        return url;
    }

    private void changeEngineModeIfNeeded(PageEntity entity) {
        if (engineModeChanged) {
            return;
        }
        // Entities using neither the new nor the shared engine leave the flag clear, so a later
        // entity can still cause the one-time rebuild. Shared engine entities are marked to force
        // the super view before the rebuild.
        if (entity.isNewEngine() || entity.isSharedEngine()) {
            if (entity.isSharedEngine()) {
                entity.forceSuperView = true;
            }
            createSuperView(entity);
            engineModeChanged = true;
            if (LogConfig.enabled) {
                LogConfig.debug("SuperWebview@" + this.hashCode() + " changeEngineMode " + entity.getModeName());
            }
        }
    }

    /**
     * Keeps a single engine child: the old view is removed and released before the new one is
     * built. The tab layout is put on the entity before EngineHelper.prepare and before WindowStack
     * reads the entity.
     */
    private void createSuperView(PageEntity entity) {
        if (engineView != null) {
            removeView(engineView);
            engineView.release();
        }
        if (tabLayoutInfo != null) {
            entity.setTabLayoutInfo(tabLayoutInfo);
        }
        EngineHelper.prepare(entity);
        // The container's listener is set again on every rebuild, so it always points at the same
        // viewClient used by the new engine view.
        viewManager.setListener(viewClient);
        engineView = new WindowStack(getContext(), entity);
        engineView.setClient(viewClient);
        // Client and entity must be set before init(), and layout parameters before the view is
        // added as the only child.
        engineView.init();
        FrameLayout.LayoutParams params = LayoutUtils.createParams();
        engineView.setLayoutParams(params);
        engineView.setFlagEnabled(true);
        engineView.setLayer(1);
        addView(engineView);
    }

    private boolean tryToTablayoutInfo(Object info) {
        // Null yields false, so the constructor stores null open info and passes null extra data.
        if (info == null) {
            return false;
        }
        if (info instanceof TabLayoutInfo) {
            // An object that is already a TabLayoutInfo is kept as is and does not build the
            // engine view.
            tabLayoutInfo = (TabLayoutInfo) info;
            return true;
        } else {
            String json = info.toString();
            // Any other object is parsed from its string form. The field is assigned before the
            // lazy build, so createSuperView attaches it to the entity; if the engine was already
            // built, the existing view does not get it.
            tabLayoutInfo = new TabLayoutInfo(json, null);
            if (tabLayoutInfo.enabled && !tabLayoutInfo.hidden) {
                checkWithNullUrlInitialized();
                return true;
            }
            // A disabled or hidden layout is discarded and reported as not a tab layout, so the
            // constructor falls back to openInfo.
            tabLayoutInfo = null;
        }
        return false;
    }
}
