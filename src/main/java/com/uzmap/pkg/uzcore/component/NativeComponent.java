/*
 * Hosts one page in an android.webkit.WebView with JavaScript, DOM storage and file access turned
 * on. It exposes the ApiModule and the local storage bridge to the page as JavaScript interfaces.
 * onPageStarted and onPageFinished track the URL and load state and forward each load to the
 * WebContainer looked up for the context. Handlers registered by event name decide which events
 * fireEvent and the key handlers deliver to the page. destroy marks the host closed and cleans the
 * api module before the view itself is destroyed.
 */
package com.uzmap.pkg.uzcore.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.KeyEvents.KeyAction;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.script.ApiScriptGenerator;
import com.uzmap.pkg.uzcore.script.RuntimeScripts;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageConfig;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.bridge.PageHistory;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.LocalStorageBridge;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.state.WebViewStateListener;
import com.uzmap.pkg.uzcore.web.ChromeClient;
import com.uzmap.pkg.uzcore.web.ContentsClient;
import com.uzmap.pkg.uzcore.webview.BaseWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The page host on android.webkit.WebView. Its clients hand page events to the WebContainer of
 * its context; keys and events reach the page as DOM events it has asked for.
 */
public class NativeComponent extends BaseWebView implements WebViewHost, WebViewProvider {

    /**
     * Set from the constructor's type argument and returned unchanged by getWinId.
     */
    private final int winId;
    private final WebContainer container;
    /**
     * Keyed by event name, so each name has at most one handler and a later addScriptHandler for
     * the same name replaces the earlier one.
     */
    private final Map<String, EventMessage> scriptHandlers = new HashMap<String, EventMessage>();
    private final ApiModule api;

    private BaseFrameView frame;
    private WebViewStateListener stateListener;
    private ModuleUtils frameState;
    /**
     * Last URL given by setUrl, loadUrl, loadPage or onPageStarted; resolvePath, getModuleState
     * and content loads all build on it.
     */
    private String url;
    private String title;
    /**
     * False from each page start until that page finishes; ready, by contrast, is set on the first
     * finish and never cleared here.
     */
    private boolean loaded;
    private boolean ready;
    private boolean closed;
    private boolean overScroll;

    public NativeComponent(int type, Context context, PageConfig config) {
        super(context, false);
        this.winId = type;
        this.container = WebContainer.getInstance(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(ContentsClient.create(context));
        setWebChromeClient(ChromeClient.create(context));
        // Both interfaces are added in the constructor, before any page loads, since a WebView
        // exposes an added interface only to pages loaded after the call.
        api = new ApiModule(this);
        addJavascriptInterface(api, api.getModuleName());
        addJavascriptInterface(LocalStorageBridge.getInstance(context), RuntimeScripts.STORAGE_NAME);
    }

    // ---- page load ----

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void loadUrl(String url, boolean isContent) {
        // With isContent the argument is markup handed to loadHtml alongside the current url,
        // which stays unchanged; otherwise the argument becomes the new page URL.
        if (isContent) {
            loadHtml(this.url, url, this.url);
        } else {
            this.url = url;
            loadUrl(url);
        }
    }

    @Override
    public void loadPage(String url, HeaderMap headers) {
        this.url = url;
        loadUrl(url, (Map<String, String>) headers);
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon, boolean isError) {
        this.url = url;
        loaded = false;
        // A start flagged as an error still records the URL and clears loaded, but the container
        // is not told about it.
        if (!isError) {
            container.onPageStarted(this, url, favicon);
        }
    }

    /**
     * Called by the web view client when the page has loaded.
     */
    public void onPageFinished(String url) {
        // The api script runs before the flags are set and the container is told, so the page has
        // its api object by the time the container hears of the load.
        execScript(null, apiScript());
        loaded = true;
        ready = true;
        container.onPageFinished(this, url);
        // onFirstPageLoaded runs whenever the container reports no first page finished; the
        // container's own state decides whether that happens more than once.
        if (!container.isFirstPageFinished()) {
            container.onFirstPageLoaded();
        }
    }

    /**
     * The script that gives the page its api object, run when the page has loaded.
     */
    protected String apiScript() {
        return ApiScriptGenerator.getInstance().buildPageScript(ApiScriptGenerator.getCallbackName());
    }

    protected ApiModule getApiModule() {
        return api;
    }

    @Override
    public void cancelLoad() {
        stopLoading();
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean tryReload(boolean isFore) {
        // A loaded page reloads only when isFore is true; a page still loading reloads either way.
        // For example, loaded with isFore false returns false and leaves the page as it is.
        if (loaded && !isFore) {
            return false;
        }
        reload();
        return true;
    }

    @Override
    public boolean tryNavigate(boolean refresh) {
        // Only a refresh request does anything here; false means the page was left as it is.
        if (refresh) {
            reload();
            return true;
        }
        return false;
    }

    @Override
    public void navigateBack() {
        if (canGoBack()) {
            goBack();
        }
    }

    @Override
    public void navigateForward() {
        if (canGoForward()) {
            goForward();
        }
    }

    @Override
    public void clearPageHistory() {
        clearHistory();
    }

    @Override
    public void setPageHistory(PageHistory pageHistory, boolean dataWrapper) {
    }

    @Override
    public String getPageUrl() {
        return url;
    }

    @Override
    public String getCurrentUrl() {
        // WebView.getUrl can be null before anything has loaded, so the last recorded url is used
        // instead.
        String current = getUrl();
        return current != null ? current : url;
    }

    @Override
    public void setTitle(String webTitle) {
        this.title = webTitle;
    }

    @Override
    public String getPageTitle() {
        return title;
    }

    @Override
    public String resolvePath(String path) {
        if (path == null || path.indexOf(':') >= 0 || url == null) {
            return path;
        }
        return url.substring(0, url.lastIndexOf('/') + 1) + path;
    }

    // ---- scripts and events ----

    @Override
    public void execScript(String frameName, String script) {
        // frameName is not used; the script runs in this page with no result callback.
        executeScript(script, null);
    }

    @Override
    public void setPreload(String script, boolean requesting) {
        // A script passed with requesting false is not run and not kept.
        if (requesting) {
            execScript(null, script);
        }
    }

    @Override
    public void addScriptHandler(EventMessage message) {
        scriptHandlers.put(message.eventName, message);
        api.listen(message.eventName, true);
    }

    @Override
    public void removeScriptHandler(EventMessage message) {
        // Removal goes by event name alone, so it drops whichever handler holds that name, and the
        // api stops listening for it.
        scriptHandlers.remove(message.eventName);
        api.listen(message.eventName, false);
    }

    @Override
    public boolean hasScriptHandler(String eventName) {
        return scriptHandlers.containsKey(eventName);
    }

    /**
     * Fires the event in the page as a DOM CustomEvent with the detail, and hands the detail to
     * the callback of the page's listener, if the page listens for it.
     */
    @Override
    public boolean fireEvent(String eventName, Object detail) {
        EventMessage handler = scriptHandlers.get(eventName);
        if (handler == null) {
            return false;
        }
        // The detail becomes JSON text. null gives "{}", a JSONObject gives its toString, and a
        // String is quoted, so "hi" becomes "\"hi\"" even if it already holds JSON.
        String json = detail != null ? detail.toString() : "{}";
        if (detail instanceof String) {
            json = JSONObject.quote((String) detail);
        }
        execScript(null, "if(typeof CustomEvent!='undefined'){document.dispatchEvent(new CustomEvent("
                + JSONObject.quote(eventName) + ",{detail:" + json + "}));}");
        if (handler.listener != null) {
            // The listener receives the same JSON text that the DOM event carried as its detail.
            handler.listener.success(json, true, false);
        }
        return true;
    }

    @Override
    public Object callModule(String className, String funcId, UZModuleContext moduleContext) {
        return null;
    }

    // ---- keys ----

    @Override
    public boolean dispatchKeyAction(KeyAction action) {
        // The detail holds the key code and whether the action is LONG_PRESS. It is delivered
        // under the action's keyName, so the page sees it only if it registered that name.
        JSONObject detail = new JSONObject();
        try {
            detail.put("keyCode", action.keyCode);
            detail.put("longPress", action == KeyAction.LONG_PRESS);
        } catch (Exception e) {
        }
        return fireEvent(action.keyName, detail);
    }

    @Override
    protected boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    protected boolean handleKeyCode(int keyCode) {
        // Key codes that KeyEvents does not map give a null action and return false without firing
        // anything.
        KeyAction action = com.uzmap.pkg.uzcore.KeyEvents.fromKeyCode(keyCode);
        return action != null && dispatchKeyAction(action);
    }

    @Override
    protected boolean handleAction(KeyAction action) {
        return dispatchKeyAction(action);
    }

    @Override
    protected void onFocusChanged(View v, boolean hasFocus) {
    }

    @Override
    protected boolean onDownload(String url, String userAgent, String contentDisposition, String mimeType,
                                 long contentLength) {
        // Whether the download is taken is the container's decision, and its answer is returned as
        // is.
        return container.onDownloadStart(this, url, userAgent, contentDisposition, mimeType, contentLength);
    }

    // ---- lifecycle ----

    @Override
    public void resume() {
        resumeWebView();
    }

    @Override
    public void pause() {
        pauseWebView();
    }

    @Override
    public void destroy() {
        // closed is set first, so isClosed is already true while the api module is cleaned and the
        // view is torn down.
        closed = true;
        api.clean();
        markDestroyed();
        super.destroy();
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    // ---- layout ----

    @Override
    public void addChildView(View contentView, boolean stretch) {
        // One size is used for both width and height: stretch fills the parent in both, otherwise
        // the child wraps its content in both.
        int size = stretch ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        addView(contentView, new ViewGroup.LayoutParams(size, size));
    }

    @Override
    public View getContentView() {
        return this;
    }

    @Override
    public View findViewByTag(String tag) {
        return findViewWithTag(tag);
    }

    @Override
    public void setTagName(String tag) {
        setTag(tag);
    }

    @Override
    public String getFrameName() {
        // Reads back the tag set by setTagName; a tag that is not a String, or no tag at all,
        // gives null.
        return getTag() instanceof String ? (String) getTag() : null;
    }

    @Override
    public void flushState() {
        CookieManager.getInstance().flush();
    }

    @Override
    public int getLayoutMode(int defaultValue) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Returns the layout height as set: MATCH_PARENT (-1), WRAP_CONTENT (-2) or a pixel size.
        // defaultValue applies only before the view has layout params.
        return lp != null ? lp.height : defaultValue;
    }

    @Override
    public BaseFrameView getFrame() {
        return frame;
    }

    @Override
    public AppConfig getAppConfig() {
        return AppConfig.getInstance();
    }

    @Override
    public void applyLayout(BaseFrameView target) {
        this.frame = target;
    }

    @Override
    public int getOriginTop() {
        return getEdgeOffset(android.view.Gravity.TOP);
    }

    @Override
    public int getOriginLeft() {
        return getEdgeOffset(android.view.Gravity.LEFT);
    }

    @Override
    public int getWinId() {
        return winId;
    }

    @Override
    public int getSlotIndex() {
        ViewParent parent = getParent();
        // -1 when the view has no ViewGroup parent, as before it has been added to a layout.
        return parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(this) : -1;
    }

    @Override
    public boolean isVisible() {
        return isShown();
    }

    @Override
    public boolean isOpaqueBackground() {
        // True only when getSolidColor reports a fully opaque colour, alpha 255.
        return Color.alpha(getSolidColor()) == 255;
    }

    @Override
    public void setAlphaPercent(int percent) {
        // 50 gives alpha 0.5f; the percent is not clamped before the division.
        setAlpha(percent / 100f);
    }

    @Override
    public void setHardwareAccelerated(boolean enabled) {
        setLayerType(enabled ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_NONE, null);
    }

    @Override
    public void setBounceEnabled(boolean enabled) {
        setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setOverScroll(boolean enabled) {
        this.overScroll = enabled;
    }

    @Override
    public boolean onOverScroll(int scrollY, int clampedY) {
        // Reports overscroll only when it is enabled and the scroll went past its clamp: scrollY
        // -30 with clampedY 0 gives true.
        return overScroll && scrollY != clampedY;
    }

    @Override
    public boolean onScrollBounds(int top, int clampTop) {
        // The edge counts as reached at or above the clamp: top 0 with clampTop 0 gives true.
        return top <= clampTop;
    }

    @Override
    public boolean isEditing() {
        return hasFocus() && onCheckIsTextEditor();
    }

    @Override
    public void setUserAgent(String userAgent) {
        getSettings().setUserAgentString(userAgent);
    }

    @Override
    public void setTextZoom(int percentage) {
        getSettings().setTextZoom(percentage);
    }

    @Override
    public WebViewProvider getProvider() {
        return this;
    }

    @Override
    public ModuleUtils getFrameState() {
        return frameState;
    }

    @Override
    public void setFrameState(ModuleUtils state) {
        this.frameState = state;
    }

    @Override
    public ModuleUtils getModuleState() {
        // Parsed afresh from the current url on every call, and null before any URL is known.
        return url != null ? ModuleUtils.parse(url) : null;
    }

    @Override
    public WebViewStateListener getListener() {
        return stateListener;
    }

    @Override
    public void setListener(WebViewStateListener listener) {
        this.stateListener = listener;
    }

    @Override
    public String toString() {
        // Gives "page[" plus the url, which prints null before any load, then "]@" and the hex
        // identity hash.
        return "page[" + url + "]@" + Integer.toHexString(hashCode());
    }
}
