/*
 * Keeps one container per Android context in a static table and relays traffic between the app's
 * pages and its host. getInstance creates and registers an instance; a host attaches a
 * WebContainerListener with setListener and a WebDelegate through initDelegate. Lifecycle, intent,
 * event, script and page-management calls go to the delegate and do nothing while it is null. Web
 * view callbacks go to the listener and fall back to false, null or nothing when it is absent.
 * Shared state includes firstPageFinished, which holds auth URLs in pendingUrl until
 * onFirstPageLoaded, the request-code table of activity results, and the static appIntentHandled
 * flag.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.common.util.StringUtil;
import com.evdavex.core.MainHandler;
import com.evdavex.core.app.ActivityProvider;
import com.evdavex.log.LogConfig;
import com.evdavex.sdk.DeepSetting;
import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.cloud.console.CloudConsole;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzapp.AppFlags;
import com.uzmap.pkg.uzcore.annotation.InstanceMethod;
import com.uzmap.pkg.uzcore.cache.ResourceCache;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.DebugPanel;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.ActivityResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.CloseOptions;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.params.OpenWindowParams;
import com.uzmap.pkg.uzcore.widget.CustomViewHolder;
import com.uzmap.pkg.uzcore.widget.bar.AccessList;
import com.uzmap.pkg.uzcore.widget.bar.SystemBarHelper;
import com.uzmap.pkg.uzcore.widget.net.ConnectivityMonitor;
import com.uzmap.pkg.wifidebug.DebugFloatButton;

import java.util.Hashtable;

import org.json.JSONObject;

public class WebContainer {

    /**
     * Registry keyed by UZCoreUtil.activityToStr(context). getInstance adds entries and destroy
     * removes them, so two contexts that map to the same key string share one container.
     */
    private static Hashtable<String, WebContainer> instances = new Hashtable<String, WebContainer>();

    private Context context;
    private AppConfig config;

    /**
     * Optional host callback target; every method that forwards to it checks for null first.
     */
    private WebContainerListener listener;

    protected AccessList accessList;

    /**
     * Stays null until initDelegate runs; before that, most page operations return early or fall
     * back to AppConfig defaults.
     */
    private WebDelegate delegate;
    /**
     * Maps a request code to the callback that waits for that activity result.
     * startActivityForResult fills it and handleActivityResult drains it.
     */
    private SparseArray<ActivityResult> activityResults;

    private RootLayout rootLayout;

    /**
     * getExtraData reports "{}" while this is null.
     */
    private String extraData;

    /**
     * Only onFirstPageLoaded sets this, and this class never clears it, not even in destroy.
     */
    private boolean firstPageFinished;

    /**
     * The delegate is built and initialised only once; the argument of any later call is ignored.
     */
    public void initDelegate(PageEntity arg) {
        if (delegate == null) {
            delegate = new WebDelegate(this);

            delegate.init(arg);
        }
    }

    public void setRootLayout(RootLayout rootLayout) {
        this.rootLayout = rootLayout;
    }

    public RootLayout getRootLayout() {
        return rootLayout;
    }

    public void setListener(WebContainerListener listener) {
        this.listener = listener;
    }

    public boolean isWebDebuggable() {
        return getConfig().debug;
    }

    public boolean isAppMode() {
        return isWindowMode() || isAppDebugMode();
    }

    private boolean isCloudMode() {
        return RuntimeMode.getInstance().isCloudMode();
    }

    public boolean isAppDebugMode() {
        return AppFlags.isAppDebug();
    }

    public boolean isWindowMode() {
        return RuntimeMode.getInstance().isWindowMode();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the delegate's current page, or the AppConfig default page before initDelegate.
     * isWebDebuggable and isImmerseEnabled read their debug flag from this result.
     */
    public PageEntity getConfig() {
        if (delegate != null) {
            return delegate.getPage();
        }

        return config.getDefaultPage();
    }

    /**
     * Same fallback as getConfig, but taken from the delegate's pending page.
     */
    public PageEntity getPendingConfig() {
        if (delegate != null) {
            return delegate.getPendingPage();
        }

        return config.getDefaultPage();
    }

    /**
     * Lets the delegate refresh its bars, then reapplies immersive mode. Does nothing before
     * initDelegate.
     */
    public void refreshSystemBar() {
        if (delegate == null) {
            return;
        }

        delegate.refreshSystemBar();

        applyStatusBar();
    }

    /**
     * Below KitKat (API 19) the system bar is left alone. Otherwise immersive mode is switched on
     * or off to match isImmerseEnabled.
     */
    public void applyStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        if (isImmerseEnabled()) {
            SystemBarHelper.setImmersive(context, true);
        } else {
            SystemBarHelper.setImmersive(context, false);
        }
    }

    /**
     * True if any one source asks for it: the page debug flag, window or app-debug mode,
     * DeepSetting's debug switch, or the runtime immerse flag. onConsoleMessage also uses this to
     * decide whether to print logs.
     */
    public boolean isImmerseEnabled() {
        boolean immerseOpen = RuntimeMode.getInstance().isImmerseOpen();
        return isWebDebuggable() || isAppMode()
                || DeepSetting.debugEnable() || immerseOpen;
    }

    /**
     * Without a delegate the instance is only unregistered. Otherwise it clears the resource
     * cache, destroys the delegate, stops the connectivity monitor, unregisters, and resets the
     * static appIntentHandled so the next container can receive "appintent" again.
     */
    public void destroy() {
        if (delegate == null) {
            removeInstance(context);
            return;
        }

        ResourceCache.clear();

        delegate.destroy();

        ConnectivityMonitor.getInstance().stop();
        removeInstance(context);

        appIntentHandled = false;
    }

    public final boolean isFirstPageFinished() {
        return firstPageFinished;
    }

    public final boolean isDelegateReady() {
        if (delegate == null) {
            return false;
        }

        return delegate.isReady();
    }

    /**
     * After the delegate resumes, the debug panel (app mode) and the cloud console (cloud mode)
     * resume, but only for an Activity context. The early return in the first branch also skips
     * the second branch, which would return for the same reason.
     */
    public final void onResume() {
        if (delegate == null) {
            return;
        }

        delegate.onResume();

        if (isAppMode()) {
            if (!(context instanceof Activity)) {
                return;
            }
            DebugPanel.get(ActivityProvider.getActivity(context)).onResume();
        }

        if (isCloudMode()) {
            if (!(context instanceof Activity)) {
                return;
            }
            CloudConsole.get(ActivityProvider.getActivity(context)).onResume();
        }
    }

    /**
     * Mirrors onResume: pauses the delegate, then the debug panel and the cloud console under the
     * same mode and Activity checks.
     */
    public final void onPause() {
        if (delegate == null) {
            return;
        }

        delegate.onPause();

        if (isAppMode()) {
            if (!(context instanceof Activity)) {
                return;
            }
            DebugPanel.get(ActivityProvider.getActivity(context)).onPause();
        }

        if (isCloudMode()) {
            if (!(context instanceof Activity)) {
                return;
            }
            CloudConsole.get(ActivityProvider.getActivity(context)).onPause();
        }
    }

    public final void dispatchIntent(String action, Intent intent, String data) {
        if (delegate == null) {
            return;
        }

        delegate.dispatchIntent(action, intent, data);
    }

    public final void onPageResult(boolean fromPage, String extra) {
        if (delegate == null) {
            return;
        }

        delegate.onPageResult(fromPage, extra);
    }

    public final void onNewIntent(Intent intent) {
        if (delegate == null) {
            return;
        }

        delegate.onNewIntent(intent);
    }

    public final void showResult(boolean status, PatchInfo patchInfo) {
        if (delegate == null) {
            return;
        }

        delegate.showResult(status, patchInfo);
    }

    /**
     * The listener is told about the event even before a delegate exists. The delegate then passes
     * the same message on to the pages.
     */
    public final void dispatchHtml5Event(WebViewHost sender, EventMessage evt) {
        if (listener != null) {
            listener.deliverHtml5Event(sender, evt.eventName, evt.getExtra());
        }

        if (delegate == null) {
            return;
        }

        delegate.sendEvent(evt);
    }

    public final void evaluateScript(String pageName, String script, String callback) {
        if (delegate == null) {
            return;
        }

        delegate.evaluateScript(pageName, script, callback);
    }

    /**
     * The pages hear "online" or "offline".
     */
    public final void onNetworkChanged(boolean available, String type) {
        if (delegate != null) {
            delegate.onNetworkChanged(available, type);
        }
    }

    /**
     * Wraps a native event into an EventMessage with null constructor arguments and only its name
     * and params filled, then sends it through the same delegate path as HTML5 events.
     */
    public final void sendEvent(String event, JSONObject obj) {
        if (delegate == null) {
            return;
        }

        EventMessage evt = new EventMessage(null, null);
        evt.eventName = event;
        evt.params = obj;

        delegate.sendEvent(evt);
    }

    /**
     * Holds the last auth URL requested before the first page finished. A second early call
     * replaces the first, so only one URL is replayed.
     */
    private String pendingUrl;

    /**
     * Before the first page has finished, the URL is only stored, and onFirstPageLoaded calls this
     * again. Afterwards it opens the URL as a standalone overlay window named "msmAuth" with no
     * animation.
     */
    public final void handleAuth(String url) {
        if (!isFirstPageFinished()) {
            pendingUrl = url;
            return;
        }

        OpenWindowParams auth = new OpenWindowParams();
        auth.name = "msmAuth";
        auth.url = url;
        auth.animate = false;
        auth.standalone = true;
        auth.overlay = true;
        auth.build();

        delegate.openWindow(auth);
    }

    public final void showWifiDebug(final String address) {
        // If loading has not finished, the current page is closed with exit=true first. The new
        // config is posted through MainHandler, so it is applied after this call returns.
        if (!isLoadingFinished()) {
            handleClose(null, true);
        }

        MainHandler.post(new Runnable() {

            @Override
            public void run() {
                setConfig(PageEntity.create(address, "wifidebug"));
            }

        });
    }

    /**
     * Forwards the key action and its down/up state to the delegate. Does nothing before
     * initDelegate.
     */
    public void handleKeyAction(KeyEvents.KeyAction keyAction, boolean isDown) {
        if (delegate == null) {
            return;
        }

        delegate.handleKeyAction(keyAction, isDown);


    }

    public void clearDelegateState() {
        if (delegate == null) {
            return;
        }

        delegate.clearState();
    }

    /**
     * Builds window params from obj.toString(), or "" for null, using the current page's base URL
     * and widget. If that URL is non-empty, the delegate's startCloudAd handles obj and the built
     * params are dropped. If it is empty (for example obj == null), a standalone overlay window
     * "cloud_start_ad" is opened without animation or reload, built by buildRemote.
     */
    public void startCloudAd(Object obj) {
        if (delegate == null) {
            return;
        }

        PageEntity entity = delegate.getPage();

        // A null obj becomes "", which sends control to the window-opening branch below.
        String param = (obj != null) ? obj.toString() : "";

        OpenWindowParams auth = new OpenWindowParams();
        auth.name = "cloud_start_ad";
        auth.url = param;

        auth.setBaseUrl(entity.getBaseUrl());
        auth.setWidget(entity.widgetId, entity.getWidgetName(), entity.getWidgetPath());

        if (!StringUtil.isEmpty(auth.url)) {
            delegate.startCloudAd(obj);
            return;
        }

        auth.animate = false;
        auth.standalone = true;
        auth.overlay = true;
        auth.setReload(false);

        auth.buildRemote();

        delegate.openWindow(auth);
    }

    /**
     * Returns false, meaning not consumed, while there is no delegate.
     */
    public boolean handleKeyEvent(KeyEvents.KeyAction keyAction) {
        if (delegate == null) {
            return false;
        }

        return delegate.handleKeyEvent(keyAction);
    }

    /**
     * The new page is ignored before initDelegate. showWifiDebug posts through this method.
     */
    public void setConfig(PageEntity entity) {
        if (delegate == null) {
            return;
        }

        delegate.setPage(entity);
    }

    /**
     * Without a delegate, the listener is asked to finish the app, animated unless evt says
     * otherwise (a null evt means animated). If it declines or there is no listener, the Activity
     * is finished directly when one is available. With a delegate, closing and the exit flag are
     * left to it.
     */
    public void handleClose(CloseOptions evt, boolean exit) {
        if (delegate == null) {
            boolean flag = requestFinishApp((evt != null) ? evt.animated : true);
            Activity activity = ActivityProvider.getActivity(context);
            if (!flag && activity != null) {
                activity.finish();
            }
            return;
        }

        delegate.close(evt, exit);
    }

    /**
     * Passes the window stack to the delegate; silently dropped before initDelegate.
     */
    protected void setWindowStack(WindowStack stack) {
        if (delegate == null) {
            return;
        }

        delegate.setWindowStack(stack);
    }

    /**
     * Results are delivered once. A matched callback runs, its entry is removed, and true is
     * returned. Unknown codes return false. Example: after startActivityForResult(cb, i, 5, ...),
     * the first result with code 5 reaches cb, and a second one returns false.
     */
    public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResult activityResult = activityResults.get(requestCode);
        if (activityResult != null) {
            activityResult.onActivityResult(requestCode, resultCode, data);
            //remove
            activityResults.remove(requestCode);

            return true;
        }

        return false;
    }

    public final String getExtraData() {
        return (extraData != null) ? extraData : "{}";
    }

    public final void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    /**
     * Before a delegate exists, the first-page flag stands in for the delegate's loaded state.
     */
    public boolean isLoadingFinished() {
        if (delegate == null) {
            return firstPageFinished;
        }
        return delegate.isLoaded();
    }

    /**
     * Needs an Activity from ActivityProvider. The checker differs by mode. In app mode it closes
     * the page while loading is unfinished and returns true; once loading has finished it returns
     * false. Outside app mode, a failed popup.verify() closes the page and returns false. show()
     * runs only when the panel is hidden, so repeated calls just update options on the visible
     * panel.
     */
    public void showPopup(final DebugPanel.Options popup, boolean dismissOver) {
        Activity activity = ActivityProvider.getActivity(context);
        if (activity == null) {
            return;
        }

        DebugPanel popupDelegate = DebugPanel.get(activity);
        popupDelegate.setOptions(popup.type, popup.value);
        popupDelegate.setShowChecker(new DebugPanel.ShowChecker() {

            @Override
            public boolean check() {
                if (isAppMode()) {
                    if (!isLoadingFinished()) {
                        handleClose(null, false);
                        return true;
                    }

                    return false;
                }

                if (popup.verify()) {
                    return true;
                }

                handleClose(null, false);
                return false;
            }

        });

        // The app id comes from the current page, or from the AppConfig default page before
        // initDelegate.
        popupDelegate.setAppInfo(isAppDebugMode(), getConfig().appId);

        popupDelegate.setDismissOver(dismissOver);

        if (!popupDelegate.isShown()) {
            popupDelegate.show();
        }
    }

    /**
     * In app mode the panel is kept; it is dismissed only outside app mode, and only for an
     * Activity context.
     */
    public void dismissPopup() {
        if (isAppMode()) {
            return;
        }

        if (!(context instanceof Activity)) {
            return;
        }

        DebugPanel.get(ActivityProvider.getActivity(context)).dismiss();
    }

    /**
     * Returns null for a null context. Otherwise it returns the registered instance for the
     * context's key, creating and registering one on first use.
     */
    public static WebContainer getInstance(Context context) {
        if (context == null) {
            return null;
        }

        WebContainer cntInstance = findInstance(context);
        if (cntInstance == null) {
            cntInstance = new WebContainer(context);

            putInstance(context, cntInstance);
        }

        return cntInstance;
    }

    /**
     * Forwards to getInstance, so a missing instance is still created; null comes back only for a
     * null context.
     */
    public static WebContainer getInstanceOrNull(Context context) {
        if (context == null) {
            return null;
        }

        return getInstance(context);
    }

    /**
     * Private, so instances come only from getInstance. AppConfig is read as a singleton and the
     * access list is initialised with this context.
     */
    private WebContainer(Context context) {
        this.context = context;

        this.config = AppConfig.getInstance();

        this.accessList = new AccessList();
        this.accessList.init(context);

        activityResults = new SparseArray<ActivityResult>();
    }

    /**
     * Removes by the derived key, so any context with the same key string loses the shared entry.
     */
    private static void removeInstance(Context context) {
        String key = UZCoreUtil.activityToStr(context);

        instances.remove(key);
    }

    private static void putInstance(Context context, WebContainer cntInstance) {
        String key = UZCoreUtil.activityToStr(context);

        instances.put(key, cntInstance);
    }

    private static WebContainer findInstance(Context context) {
        String key = UZCoreUtil.activityToStr(context);

        return instances.get(key);
    }

    /**
     * Host-side callbacks. WebContainer returns the listener's result as is, and uses false, null
     * or no action when no listener is set.
     */
    public interface WebContainerListener {
        boolean onPrivacyAgreed();

        boolean onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype, long contentLength);

        void onReceivedPageTitle(WebViewProvider holder, String title);

        void deliverConsoleMessage(ConsoleMessage consoleMessage);

        void onFirstPageFinish();

        void deliverProgressChanged(WebViewProvider holder, int progress);

        void deliverPageStarted(WebViewProvider holder, String url, Bitmap favicon);

        void deliverPageFinished(WebViewProvider holder, String url);

        void deliverHtml5Event(WebViewHost sender, String eventName, Object extra);

        void deliverJsError(String message);

        boolean deliverReceivedError(WebViewHost view, int errorCode,
                                     String description, String failingUrl);

        boolean requestShouldOverrideUrlLoading(WebViewProvider holder, String url);

        boolean requestShouldForbiddenAccess(String url, String module, String method);

        boolean requestNativeAccess(WebViewProvider holder, UZModuleContext module);

        boolean requestFinishApp(boolean anim);

        boolean requestForceFinishAppWidthAlert(String title, String content,
                                                String btnLabel);

        boolean requestRebootApp(String intent);

        void requestAppidle(boolean idle, int interval);

        boolean requestAppInImmerseState();

        boolean requestConnectivityListen(boolean listen);

        //Show custom view
        boolean requestShowCustomView(CustomViewHolder view, int requestedOrientation);

        boolean requestHideCustomView();

        boolean requestOrientation(int classify);

        boolean requestFullScreen(boolean full, boolean status);

        boolean requestKeepScreenOn(boolean on);

        boolean requestRemoveLaunchView(boolean showAnim,
                                        LaunchViewParams params);

        boolean requestShowLaunchView(boolean showAnim,
                                      LaunchViewParams params);

        boolean requestHandlderIntent(String intent);

        boolean requestStartActivity(Intent intent, int requestCode, boolean bringToFront);

        int requestVisualHeight(boolean toDip);

        int requestVisualWidth(boolean toDip);

        boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

        boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

        boolean onJsAlert(String url, String message, JsResult result);

        View getVideoLoadingProgressView();

        void onLoadResource(String url);

        boolean onReceivedSslError(SslErrorHandler handler, SslError error);

        void onRequestFocus(View view);

        boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback);

        boolean onHideCustomView();

        boolean onCreateWindow(ViewEntity view, OptResult messageOpt);

        boolean onCloseWindow(ViewEntity view);

    }

    @InstanceMethod
    public final String getAppId() {
        return config.getAppId();
    }

    @InstanceMethod
    public final String getAppKey() {
        return config.getAppKey();
    }

    @InstanceMethod
    public final boolean shouldAllowAccess(String resPath) {
        // A null or empty path is never allowed. Page rules are checked first, and the
        // access list is consulted only if they refuse.
        if (StringUtil.isEmpty(resPath)) {
            return false;
        }

        PageEntity page = getConfig();

        if (page.allowAccess(resPath)) {
            return true;
        }

        return accessList.isAllowed(resPath);
    }

    /**
     * Logs are printed via LogConfig only when immersive mode is enabled. Error-level messages
     * also go through showJsError. The raw ConsoleMessage, possibly null, goes to the listener.
     * The text is then copied to the Wi-Fi debug button, and to the debug panel and the cloud
     * console under the tag "app3c".
     */
    @InstanceMethod
    public final void onConsoleMessage(int level, String msg, ConsoleMessage consoleMsg) {
        if (isImmerseEnabled()) {
            LogConfig.print(level, msg);
        }

        if (level == Log.ERROR) {
            showJsError(msg);
        }

        if (listener != null) {
            listener.deliverConsoleMessage(consoleMsg);
        }

        // The debugging computer gets the log while Wi-Fi debugging is connected.
        if (context instanceof Activity) {
            // The source id is sent as null when no ConsoleMessage object was supplied.
            DebugFloatButton.getInstance((Activity) context).sendMessage(level, consoleMsg != null ? consoleMsg.sourceId() : null, msg);
        }

        if (isAppMode()) {
            if (!(context instanceof Activity)) {
                return;
            }
            DebugPanel.get(ActivityProvider.getActivity(context)).log(level, "app3c", msg);
        }

        if (isCloudMode()) {
            if (!(context instanceof Activity)) {
                return;
            }
            CloudConsole.get(ActivityProvider.getActivity(context)).log(level, "app3c", msg);
        }
    }

    /**
     * JS errors reach the listener only when the current page's debug flag is set.
     */
    public final void showJsError(String msg) {
        if (isWebDebuggable()) {
            if(listener != null){
                listener.deliverJsError(msg);
            }
        }
    }

    @InstanceMethod
    public final void onProgressChanged(WebViewHost sender, int progress) {
        if (listener != null) {
            listener.deliverProgressChanged(sender.getProvider(), progress);
        }
    }

    @InstanceMethod
    public final void onPageStarted(WebViewHost sender, String url, Bitmap favicon) {
        if (listener != null) {
            listener.deliverPageStarted(sender.getProvider(), url, favicon);
        }
    }

    @InstanceMethod
    public final void onPageFinished(WebViewHost sender, String url) {
        if (listener != null) {
            listener.deliverPageFinished(sender.getProvider(), url);
        }
    }

    @InstanceMethod
    public final boolean onReceivedError(WebViewHost sender, int errorCode, String description, String failingUrl) {
        if (listener != null) {
            return listener.deliverReceivedError(sender, errorCode, description, failingUrl);
        }

        return false;
    }

    @InstanceMethod
    public final boolean shouldOverrideUrl(WebViewHost sender, String url) {
        if (listener != null) {
            return listener.requestShouldOverrideUrlLoading(sender.getProvider(), url);
        }

        return false;
    }

    /**
     * The return value is the listener's answer, or false with no listener. App mode adds a report
     * to the debug panel without changing the result.
     */
    @InstanceMethod
    public final boolean shouldForbidAccess(String url, String module, String method) {
        boolean handled = false;

        if (listener != null) {
            handled =  listener.requestShouldForbiddenAccess(url, module, method);
        }

        if (isAppMode()) {
            if (!(context instanceof Activity)) {
                return handled;
            }

            // Falls back from the pending page to the current page. If both are null, the literal
            // "YOUR_APP_ID" is reported.
            PageEntity config = getPendingConfig();
            if (config == null) config = getConfig();

            String appKey = (config != null) ? config.appId : "YOUR_APP_ID";
            DebugPanel.get(ActivityProvider.getActivity(context)).onForbiddenAccess(module, method, appKey);
        }

        return handled;
    }

    @InstanceMethod
    public final boolean requestNativeAccess(WebViewHost sender, UZModuleContext module) {
        if (listener != null) {
            return listener.requestNativeAccess(sender.getProvider(), module);
        }

        return false;
    }

    @InstanceMethod
    public final void onReceivedTitle(WebViewHost sender, String title) {
        if (listener != null) {
            listener.onReceivedPageTitle(sender.getProvider(), title);
        }
    }

    @InstanceMethod
    public final boolean onDownloadStart(WebViewHost sender, String url, String userAgent,
                                         String contentDisposition, String mimetype, long contentLength) {

        if (listener != null) {
            return listener.onDownloadStart(url, userAgent,
                    contentDisposition, mimetype, contentLength);
        }

        return false;
    }

    /**
     * If there is no listener or it returns false, the container falls back to the hosting
     * UZAppActivity's doPrivacyAgreed, when the context is one.
     */
    @InstanceMethod
    public final void onPrivacyAccepted() {
        boolean check = false;
        if (listener != null) {
            check = listener.onPrivacyAgreed();
        }

        if (!check) {
            if (context instanceof UZAppActivity) {
                ((UZAppActivity) context).doPrivacyAgreed();
            }
        }
    }

    /**
     * The flag is set before handleAuth is replayed, so the stored URL opens a window instead of
     * being stored again. pendingUrl is cleared only after that call.
     */
    @InstanceMethod
    public final void onFirstPageLoaded() {
        firstPageFinished = true;

        if (pendingUrl != null) {
            handleAuth(pendingUrl);
            pendingUrl = null;
        }

        if (listener != null) {
            listener.onFirstPageFinish();
        }

        // In app mode the debug panel is shown once the first page loads, with dismissOver true.
        if (isAppMode()) {
            final DebugPanel.Options popup = new DebugPanel.Options(0);
            showPopup(popup, true);
        }
    }

    @InstanceMethod
    public final boolean requestFinishApp(boolean anim) {
        if (listener != null) {
            return listener.requestFinishApp(anim);
        }

        return false;
    }

    @InstanceMethod
    public final void requestAppIdle(boolean idle, int interval) {
        if (listener != null) {
            listener.requestAppidle(idle, interval);
        }
    }

    @InstanceMethod
    public final boolean rebootApp(String intent) {
        if (listener != null) {
            return listener.requestRebootApp(intent);
        }

        return false;
    }

    @InstanceMethod
    public final boolean requestShowCustomView(CustomViewHolder view, int requestedOrientation) {
        if (listener != null) {
            return listener.requestShowCustomView(view, requestedOrientation);
        }

        return false;
    }

    @InstanceMethod
    public final void hideCustomView() {
        if (listener != null) {
            listener.requestHideCustomView();
        }
    }

    @InstanceMethod
    public final void requestOrientation(int classify) {
        if (listener != null) {
            listener.requestOrientation(classify);
        }
    }

    @InstanceMethod
    public final void requestFullScreen(boolean full, boolean status) {
        if (listener != null) {
            listener.requestFullScreen(full, status);
        }
    }

    @InstanceMethod
    public final void requestKeepScreenOn(boolean keepOn) {
        if (listener != null) {
            listener.requestKeepScreenOn(keepOn);
        }
    }

    @InstanceMethod
    public boolean requestForceFinishAppWithAlert(String title, String msg, String btnLab) {
        if (listener != null) {
            return listener.requestForceFinishAppWidthAlert(title, msg, btnLab);
        }

        return false;
    }

    @InstanceMethod
    public boolean requestRemoveLaunchView(boolean animation, LaunchViewParams params) {
        if (listener != null) {
            return listener.requestRemoveLaunchView(animation, params);
        }

        return false;
    }

    @InstanceMethod
    public boolean requestShowLaunchView(boolean animation, LaunchViewParams params) {
        if (listener != null) {
            return listener.requestShowLaunchView(animation, params);
        }

        return false;
    }

    // the "appintent" intent is delivered only once until destroy()
    static boolean appIntentHandled = false;

    /**
     * Intents reach the listener only when one is set. The first "appintent" marks the flag before
     * forwarding, so it stays used even if the listener returns false, and later "appintent" calls
     * return false without reaching the listener. Other intents are always forwarded.
     */
    @InstanceMethod
    public boolean handleIntent(String intent) {
        if (listener != null) {
            if ("appintent".equals(intent)) {
                if (appIntentHandled == true) {
                    return false;
                }

                appIntentHandled = true;
            }

            return listener.requestHandlderIntent(intent);
        }

        return false;
    }

    @InstanceMethod
    public boolean isImmerseState() {
        if (listener != null) {
            return listener.requestAppInImmerseState();
        }

        return false;
    }

    @InstanceMethod
    public boolean requestConnectivityListen(boolean listen) {
        if (listener != null) {
            return listener.requestConnectivityListen(listen);
        }

        return false;
    }

    /**
     * The callback is stored only when it is non-null and requestCode > 0, so zero or negative
     * codes launch without one. Reusing a code replaces the earlier callback. The entry is stored
     * even when there is no listener to launch the activity.
     */
    @InstanceMethod
    public boolean startActivityForResult(ActivityResult activityResult, Intent intent, int requestCode, boolean windowAbove) {
        if (activityResult != null && requestCode > 0) {
            activityResults.put(requestCode, activityResult);
        }

        if (listener != null) {
            return listener.requestStartActivity(intent, requestCode, windowAbove);
        }

        return false;
    }

    /**
     * The listener's measurement wins. Without one, the root layout's pixel size is used, or 0
     * before setRootLayout, and toDip has no effect then.
     */
    @InstanceMethod
    public final int getVisualHeight(boolean toDip) {
        // The listener's measurement takes priority. Without a listener the root layout size is
        // used, or 0 when no layout has been set; toDip is then ignored.
        if (listener != null) {
            return listener.requestVisualHeight(toDip);
        }

        return (rootLayout != null) ? rootLayout.getHeight() : 0;
    }

    /**
     * Same fallback as getVisualHeight, using the layout width.
     */
    @InstanceMethod
    public final int getVisualWidth(boolean toDip) {
        if (listener != null) {
            return listener.requestVisualWidth(toDip);
        }

        return (rootLayout != null) ? rootLayout.getWidth() : 0;
    }

    /**
     * This and the following methods relay web chrome and web view client callbacks unchanged.
     * Each returns false, or null for getVideoLoadingProgressView, when no listener is set.
     */
    public final boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        if (listener != null) {
            return listener.onShowFileChooser(filePathCallback, fileChooserParams);
        }

        return false;
    }

    public final boolean onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (listener != null) {
            return listener.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        return false;
    }

    public final boolean onJsAlert(String url, String message, JsResult result) {
        if (listener != null) {
            return listener.onJsAlert(url, message, result);
        }

        return false;
    }

    public final View getVideoLoadingProgressView() {
        if (listener != null) {
            return listener.getVideoLoadingProgressView();
        }

        return null;
    }

    public final void onLoadResource(String url) {
        if (listener != null) {
            listener.onLoadResource(url);
        }
    }

    /**
     * Whether the SSL error is handled is left entirely to the listener; false is returned when
     * none is set.
     */
    public final boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
        if (listener != null) {
            return listener.onReceivedSslError(handler, error);
        }

        return false;
    }

    public final void onRequestFocus(View view) {
        if (listener != null) {
            listener.onRequestFocus(view);
        }
    }

    public final boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback customViewCallback) {
        if (listener != null) {
            return listener.onShowCustomView(view, requestedOrientation, customViewCallback);
        }

        return false;
    }

    public final boolean onHideCustomView() {
        if (listener != null) {
            return listener.onHideCustomView();
        }

        return false;
    }

    public final boolean onCreateWindow(ViewEntity view, OptResult messageOpt) {
        if (listener != null) {
            return listener.onCreateWindow(view, messageOpt);
        }

        return false;
    }

    public final boolean onCloseWindow(ViewEntity view) {
        if (listener != null) {
            return listener.onCloseWindow(view);
        }

        return false;
    }

}
