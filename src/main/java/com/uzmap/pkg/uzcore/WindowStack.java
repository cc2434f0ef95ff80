/*
 * Keeps a page entity's windows as a stack that is both a list and this FrameLayout's children,
 * with the root window at index 0 and the top window last. init builds the root, and openWindow,
 * openWin and performCreate push new windows. closeWin, closeToWin, openToWin and goBack pop
 * windows through requestClose, which never removes the root. Keys, back navigation and scripts
 * without a known window go to the top window, while lifecycle calls, events and update results go
 * to every window. The WebContainer singleton is shared with the windows; its listener decides
 * whether a requested window opens at once.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.model.DrawerParams;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.params.OpenWindowParams;
import com.uzmap.pkg.uzcore.webview.BaseWebView;
import com.uzmap.pkg.uzcore.widget.TabLayoutInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view that shows a page entity: a stack of windows (WindowView, NavTabWindow or DrawerView),
 * the root window first. Keys, scripts and events go to the top window's page.
 */
public class WindowStack extends FrameLayout {

    /**
     * Replaced by load and read by the windows for the app's mode name and the base URL of
     * relative paths.
     */
    private PageEntity entity;
    private final WebContainer container;
    /**
     * Kept in the same order as the child views: addWindow appends to both, and toTop moves an
     * entry to the end while bringing its view to the front, so the last entry is the window drawn
     * on top.
     */
    private final List<PageController> windows = new ArrayList<PageController>();
    /**
     * Set by load and cleared by every startEngine call; it picks which window startEngine fills.
     */
    private boolean loaded;

    public WindowStack(Context context, PageEntity entity) {
        super(context);
        this.entity = entity;
        this.container = WebContainer.getInstance(context);
    }

    /**
     * The view that shows the page, null for a page outside any window.
     */
    public static WindowStack of(Object page) {
        WindowView window = WindowView.of(page);
        return window != null ? window.getWindowStack() : null;
    }

    public PageEntity getPageEntity() {
        return entity;
    }

    /**
     * The host that receives the container's calls for this view.
     */
    public void setClient(WebContainer.WebContainerListener client) {
        container.setListener(client);
    }

    /**
     * Builds the root window with the entity's page, in the entity's tab layout if it has one.
     */
    public void init() {
        TabLayoutInfo tabs = entity.getTabLayoutInfo();
        WindowView root = tabs != null ? new NavTabWindow(getContext(), this) : new WindowView(getContext(), this);
        root.setFrameName("root");
        // The root is added first, so it takes index 0, the one index requestClose refuses to
        // close.
        addWindow(root);
        if (tabs != null) {
            root.init(tabs);
        } else {
            root.openPage("root", entity);
        }
    }

    private void addWindow(View window) {
        // Every window must be a PageController; any other view throws ClassCastException here
        // before it becomes a child.
        windows.add((PageController) window);
        addView(window, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setFlagEnabled(boolean enabled) {
        setEnabled(enabled);
        setFocusableInTouchMode(enabled);
    }

    public void setLayer(int layerType) {
        setLayerType(layerType, null);
    }

    /**
     * Loads the entity's page into the root window; after load, into the current window.
     */
    public void startEngine() {
        // Without a pending load this targets the root; after load it targets the top window.
        // Example: with [root, a] and load(p) called, startEngine loads p's URL into a, and a
        // second startEngine loads into the root again.
        PageController window = windows.isEmpty() ? null : loaded ? getPageController() : windows.get(0);
        loaded = false;
        // A window without a page frame, such as one opened without a URL, is skipped.
        if (window != null && window.getPageFrame() != null) {
            window.getPageFrame().loadPage(entity.getUrl(), null);
        }
    }

    /**
     * The page that startEngine, which follows, shows in the current window.
     */
    public void load(PageEntity page) {
        entity = page;
        loaded = true;
    }

    /**
     * Opens a window with the page of the params on top of the others.
     */
    public void openWindow(OpenWindowParams params) {
        PageEntity page = PageEntity.create(params.url,
                AppConfig.get().isEnginePage(params.url) ? "engine" : entity.getModeName());
        WindowView window = new WindowView(getContext(), this);
        // The current top becomes the parent, because the new window is not pushed until addWindow
        // below.
        window.setParentPage(getPageController());
        window.openPage(params.name, page);
        // The window joins the stack before its page starts loading.
        addWindow(window);
        window.loadPage(params.url);
    }

    /**
     * Opens the window a page asks for: a window, a tab layout (TabLayoutInfo) or a drawer layout
     * (DrawerParams). The host may decide through onCreateWindow; when it does not, the window
     * opens at once. A window of the same name comes to the top instead, reloaded when asked.
     */
    public void openWin(WindowParam options) {
        PageController window = findWindow(options.getName());
        // A name already in the stack never opens a second window; the existing one only changes
        // position.
        if (window != null) {
            toTop(window);
            if (options.optBoolean("reload", false)) {
                window.reloadPage();
            }
            return;
        }
        PageController caller = windowOf(options.getWebView());
        OptResult result = WinCreateReceiver.create(this, caller, (WebViewHost) options.getWebView(), options);
        // If onCreateWindow returns true, the host takes over and opens the window later through
        // the result. If it returns false, the window is built here with the same caller and
        // options.
        if (!container.onCreateWindow(new ViewEntity(options), result)) {
            performCreate(caller, (WebViewHost) options.getWebView(), options);
        }
    }

    void performCreate(PageController controller, WebViewHost webView, WindowParam options) {
        // A drawer layout gets no parent page and loads its own options.
        if (options instanceof DrawerParams) {
            DrawerView drawer = new DrawerView(getContext(), this, options);
            addWindow(drawer);
            drawer.load(options);
            return;
        }
        WindowView window = options instanceof TabLayoutInfo ? new NavTabWindow(getContext(), this)
                : new WindowView(getContext(), this);
        window.setParentPage(controller);
        addWindow(window);
        window.init(options);
    }

    private void toTop(PageController window) {
        // Removing before adding keeps a single entry per window and moves it to the end of the
        // list.
        windows.remove(window);
        windows.add(window);
        ((View) window).bringToFront();
    }

    /**
     * Closes the window of the name, else the calling page's window, and the delta - 1 windows
     * below it; the root window stays.
     */
    public void closeWin(WindowParam options) {
        PageController window = findWindow(options.getName());
        // Without a matching name, the calling page's window is used. When neither is in the
        // stack, indexOf gives -1 and nothing closes.
        int index = windows.indexOf(window != null ? window : windowOf(options.getWebView()));
        // A delta below 1 counts as 1, and the loop stops at index 0 so the root stays. Example:
        // with [root, a, b, c], name b and delta 3, it closes b at index 2, then a at index 1,
        // then stops, leaving [root, c].
        for (int n = Math.max(1, options.optInt("delta", 1)); n > 0 && index > 0; n--) {
            requestClose((View) windows.get(index--));
        }
    }

    /**
     * Closes the windows above the window of the name.
     */
    public void closeToWin(WindowParam options) {
        PageController window = findWindow(options.getName());
        // The named window sits below the top, so the top's index is above 0 and each requestClose
        // succeeds. The loop ends when the named window reaches the top. A missing name closes
        // nothing.
        while (window != null && getPageController() != window) {
            requestClose((View) getPageController());
        }
    }

    /**
     * Opens the window of the name, or loads the url into it when it is open, and closes the
     * windows above it.
     */
    public void openToWin(WindowParam options) {
        PageController window = findWindow(options.getName());
        if (window == null) {
            openWin(options);
            // When the host takes over creation through onCreateWindow, this lookup finds nothing
            // and no window is closed.
            window = findWindow(options.getName());
        } else if (window instanceof WindowView && options.getUrl() != null) {
            ((WindowView) window).loadPage(((WindowView) window).resolve(options.getWebView(), options.getUrl()));
        }
        // Closes top windows until the named one is last in the list.
        while (window != null && windows.indexOf(window) < windows.size() - 1) {
            requestClose((View) getPageController());
        }
    }

    /**
     * The open windows, root first, each as {name}.
     */
    public JSONArray windows() {
        JSONArray list = new JSONArray();
        for (PageController window : windows) {
            list.put(new JsonParams().put("name", window.getFrameName()).toJson());
        }
        return list;
    }

    private PageController findWindow(String name) {
        for (PageController window : windows) {
            // A null name matches no window. Among windows with the same name, the one nearest the
            // root wins.
            if (name != null && name.equals(window.getFrameName())) {
                return window;
            }
        }
        return null;
    }

    /**
     * The window (an entry of the stack) that shows the page, null for a page outside them.
     */
    public PageController windowOf(Object page) {
        Object view = page;
        // Climbs until the parent is this stack, so the result is a direct child. A chain that
        // leaves this stack ends at a non-View parent and yields null.
        while (view instanceof View && ((View) view).getParent() != this) {
            view = ((View) view).getParent();
        }
        return view instanceof PageController ? (PageController) view : null;
    }

    /**
     * Opens a pane (type "left" or "right") of the drawer layout that shows the page.
     */
    public void openDrawerPane(UZModuleContext args) {
        // Type "right" opens side 1; any other value, or none, opens side 0.
        if (windowOf(args.getWebView()) instanceof DrawerView) {
            ((DrawerView) windowOf(args.getWebView())).openSide("right".equals(args.optString("type")) ? 1 : 0);
        }
    }

    public void closeDrawerPane(UZModuleContext args) {
        if (windowOf(args.getWebView()) instanceof DrawerView) {
            ((DrawerView) windowOf(args.getWebView())).closeDrawers();
        }
    }

    /**
     * A locked drawer layout opens its panes only when a page asks.
     */
    public void lockDrawerPane(UZModuleContext args, boolean locked) {
        if (windowOf(args.getWebView()) instanceof DrawerView) {
            ((DrawerView) windowOf(args.getWebView())).setSlidable(!locked);
        }
    }

    /**
     * Closes the window that shows the view; the root window stays.
     */
    public boolean requestClose(View view) {
        int index = windows.indexOf(windowOf(view));
        // -1 (a view outside the stack's windows) and 0 (the root) both return false.
        if (index <= 0) {
            return false;
        }
        // The entry leaves the list before its view goes, and it is released only after both
        // removals.
        PageController window = windows.remove(index);
        removeView((View) window);
        window.release();
        return true;
    }

    public PageController getPageController() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    private WebViewHost currentHost() {
        PageController window = getPageController();
        BaseFrameView frame = window != null ? window.getPageFrame() : null;
        return frame != null ? frame.getWebView() : null;
    }

    public void onHidden() {
        onPause();
    }

    public void onShown() {
        onResume();
    }

    public void onPause() {
        for (PageController window : windows) {
            window.onPause();
        }
    }

    public void onResume() {
        for (PageController window : windows) {
            window.onResume();
        }
    }

    /**
     * Whether the top window takes the key.
     */
    public boolean isKeyHandled(KeyEvents.KeyAction key) {
        PageController window = getPageController();
        return window != null && window.dispatchKey(key);
    }

    /**
     * The key goes to the top window when it takes it.
     */
    public void sendKey(KeyEvents.KeyAction key, boolean longPress) {
        if (isKeyHandled(key)) {
            getPageController().handleKey(key, longPress);
        }
    }

    public boolean canGoBack() {
        WebViewHost host = currentHost();
        // With more than one window, back can always close the top window even when its page has
        // no history.
        return windows.size() > 1 || (host instanceof WebView && ((WebView) host).canGoBack());
    }

    /**
     * Back in the top page's history, else closes the top window.
     */
    public boolean goBack() {
        WebViewHost host = currentHost();
        // The page's own history is used first.
        if (host instanceof WebView && ((WebView) host).canGoBack()) {
            ((WebView) host).goBack();
            return true;
        }
        // On the root window this returns false, because requestClose keeps the root.
        return requestClose((View) getPageController());
    }

    /**
     * Runs a page's execScript: the script in window "name" (the calling page's window without
     * one), or in its frame "frameName".
     */
    public void execScript(UZModuleContext args) {
        JsEvalParams params = new JsEvalParams();
        // Without a name, the script targets the calling page's window, looked up by its frame
        // name.
        params.winName = args.optString("name", windowOf(args.getWebView()).getFrameName());
        params.frameName = args.optString("frameName", null);
        params.script = args.optString("script", null);
        evaluateScript(params);
    }

    public void evaluateScript(JsEvalParams params) {
        PageController target = findWindow(params.winName);
        // An unknown or missing window name falls back to the top window.
        if (target == null) {
            target = getPageController();
        }
        // A frame name is looked up only in a WindowView; other windows run the script in their
        // own page frame. When no frame is found, the script is dropped.
        BaseFrameView frame = params.frameName != null && target instanceof WindowView
                ? ((WindowView) target).findFrame(params.frameName) : target.getPageFrame();
        if (frame == null) {
            return;
        }
        WebViewHost host = frame.getWebView();
        // The callback is used only when the host is a BaseWebView; otherwise the script runs
        // without it.
        if (params.callback != null && host instanceof BaseWebView) {
            ((BaseWebView) host).executeScript(params.script, params.callback);
        } else {
            host.execScript(params.frameName, params.script);
        }
    }

    /**
     * Every window's page that listens for the event receives it.
     */
    public void dispatchEvent(EventMessage message) {
        for (PageController window : windows) {
            window.addElement(message);
        }
    }

    public void onNetworkChanged(boolean available, String type) {
        EventMessage message = new EventMessage(null, null);
        // The event name follows availability, and the connection type goes in the event's params.
        message.eventName = available ? "online" : "offline";
        message.params = new JSONObject();
        try {
            message.params.put("connectionType", type);
        } catch (JSONException e) {
        }
        dispatchEvent(message);
    }

    public void onSmartUpdate(boolean status, PatchInfo patchInfo) {
        for (PageController window : windows) {
            window.showResult(status, patchInfo);
        }
    }

    public void release() {
        // Windows are released from the top down, then the list and the children are cleared
        // together.
        for (int i = windows.size() - 1; i >= 0; i--) {
            windows.get(i).release();
        }
        windows.clear();
        removeAllViews();
    }

    /**
     * Whether the root page has loaded.
     */
    public boolean isLoaded() {
        // Only the root window's page counts; windows opened later do not change the result.
        WebViewHost host = windows.isEmpty() || windows.get(0).getPageFrame() == null ? null
                : windows.get(0).getPageFrame().getWebView();
        return host != null && host.isLoaded();
    }

    @Override
    public String toString() {
        return "pages[" + entity.getUrl() + "]@" + Integer.toHexString(hashCode());
    }
}
