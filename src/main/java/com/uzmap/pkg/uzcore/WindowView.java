/*
 * Shows one window: a main page frame at child index 0 and, above it, the named frames and frame
 * groups that its pages open, kept in a ViewRegistry by name. WindowStack creates the window and
 * fills it through openPage, init or load. A page loads only when loadPage or the frame's own
 * loadPage runs. Frame and frame-group calls resolve their URLs against the calling page, size
 * themselves from the owning stack's width and height, and register so later calls can find them.
 * Lifecycle calls, keys and events reach the main page first and then the registered frames;
 * release destroys all of them.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.common.util.StringUtil;
import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.ContentPage;
import com.uzmap.pkg.uzcore.ui.FrameViewPager;
import com.uzmap.pkg.uzcore.ui.PageConfig;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.ui.PageRef;
import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.AnimationRequest;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleBridge;
import com.uzmap.pkg.uzcore.uzmodule.model.SideParams;
import com.uzmap.pkg.uzcore.uzmodule.param.ActionParam;
import com.uzmap.pkg.uzcore.uzmodule.param.EventParam;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.view.ContentHolder;
import com.uzmap.pkg.uzcore.widget.BarInfo;
import com.uzmap.pkg.uzcore.widget.WindowLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A window: a view that holds the frame of its main page and, in a ViewRegistry, the frames and
 * frame groups its pages open, with the pages' lifecycle, keys, events and scripts.
 */
public class WindowView extends WindowLayout implements PageController {

    /**
     * The owning stack: it supplies the width and height for frame layouts and the base URL and
     * mode for pages, and it closes this window.
     */
    protected final WindowStack windowStack;
    /**
     * Holds the frames and frame groups opened by name; the main frame is never added to it.
     */
    private final ViewRegistry registry = new ViewRegistry();

    private String winName;
    /**
     * Kept across load calls and handed to each new main frame; load replaces it only when its
     * arguments carry the key.
     */
    private Object pageParam;
    /**
     * Null until a page opens; isEmptyWindow and every page call test it before use.
     */
    private BaseFrameView mainFrame;
    private RefreshHandler refreshHandler;
    private Action pendingAction;
    private PageController parentPage;
    private boolean fullscreen;
    private boolean scrollable = true;
    private boolean opaque = true;
    private int pageIndex;

    public WindowView(Context context, WindowStack windowStack) {
        super(context);
        this.windowStack = windowStack;
    }

    /**
     * The window that shows the page (a view inside it), null for a page outside any window.
     */
    public static WindowView of(Object page) {
        Object view = page;
        // Starts at the page itself, so a WindowView returns itself. A non-View parent ends the
        // walk with null.
        while (view != null && !(view instanceof WindowView)) {
            view = view instanceof View ? ((View) view).getParent() : null;
        }
        return (WindowView) view;
    }

    public WindowStack getWindowStack() {
        return windowStack;
    }

    /**
     * Builds the page's host and frame and adds the frame; the page loads on loadPage.
     */
    public void openPage(String name, PageEntity entity) {
        openPage(name, entity, entity.getUrl());
    }

    private void openPage(String name, PageEntity entity, String scheme) {
        this.winName = name;
        // The main frame gets a null frame name, which keeps it apart from the named frames in the
        // registry.
        mainFrame = newFrame(null, entity, scheme, pageParam);
        // attachContent puts the frame at index 0, below every frame added later.
        attachContent(mainFrame);
    }

    /**
     * A frame with its page's host; scheme "api-swipe" gives a frame that closes the window when
     * swiped from its left edge.
     */
    BaseFrameView newFrame(String frameName, PageEntity entity, String scheme, Object param) {
        // Each frame gets its own host built for the entity's URL and engine choice.
        WebViewHost host = ComponentFactory.createComponent(getContext(), new PageConfig(), 0, entity.getUrl(),
                entity.isNewEngine());
        // The tag name is what closeFrame later reads back as the frame's name.
        host.setTagName(frameName);
        BaseFrameView frame = ComponentFactory.createHandler(getContext(), host, scheme);
        frame.setPageParam(param);
        frame.setAttached(true);
        return frame;
    }

    public void loadPage(String url) {
        if (mainFrame != null) {
            mainFrame.loadPage(url, null);
        }
    }

    /**
     * Opens the window's page from a page's call.
     */
    public void init(UZModuleContext context) {
        load(context);
    }

    /**
     * Opens the page the arguments name: name, url (relative to the calling page), pageParam,
     * progress, slidBackEnabled and the page's settings. Without a url the window stays empty.
     */
    protected void load(ModuleArgs args) {
        // Without a name, the window keeps its current name.
        winName = args.optString("name", winName);
        if (args.has("pageParam")) {
            pageParam = args.opt("pageParam");
        }
        String url = resolve(args);
        // An empty URL leaves mainFrame as it was, so a new window stays empty and isEmptyWindow
        // returns true.
        if (StringUtil.isEmpty(url)) {
            attachContent(null);
            return;
        }
        // With slidBackEnabled the scheme is "api-swipe"; otherwise the URL itself is passed as
        // the scheme.
        openPage(winName, entityOf(url), args.optBoolean("slidBackEnabled", false) ? "api-swipe" : url);
        // The progress options count only when "progress" is a JSON object; anything else gives
        // null.
        mainFrame.setHeaderConfig(DialogOptions.fromOptions(false, sub(args, "progress")));
        // Settings are applied before loading, so the page starts with them.
        applyAttr(mainFrame, args);
        loadPage(url);
    }

    /**
     * A page of the app: an engine page when the widget names it one, else in the app's mode.
     */
    PageEntity entityOf(String url) {
        return PageEntity.create(url, AppConfig.get().isEnginePage(url) ? "engine" : windowStack.getPageEntity().getModeName());
    }

    private String resolve(ModuleArgs args) {
        return resolve(args instanceof UZModuleContext ? ((UZModuleContext) args).getWebView() : null, args.getUrl());
    }

    /**
     * A URL relative to the calling page, or to the widget's start page when no page calls.
     */
    String resolve(UZWebView caller, String url) {
        if (url == null || url.indexOf(':') >= 0) {
            return url;
        }
        // Without a calling host, the base URL is joined by plain concatenation, so it must
        // already end with its separator. Example: "sub/b.html" becomes base + "sub/b.html".
        return caller instanceof WebViewHost ? ((WebViewHost) caller).resolvePath(url)
                : windowStack.getPageEntity().getBaseUrl() + url;
    }

    private static ModuleArgs sub(ModuleArgs args, String key) {
        // Only a JSON object value is wrapped; a missing key or any other type gives null.
        return args.opt(key) instanceof JSONObject ? new ModuleArgs((JSONObject) args.opt(key)) : null;
    }

    /**
     * A page's settings: bounces, bgColor, vScrollBarEnabled and hScrollBarEnabled.
     */
    private static void applyAttr(BaseFrameView frame, ModuleArgs args) {
        WebViewHost host = frame.getWebView();
        // Each setting changes only when its key is present, so a call with only bgColor leaves
        // bounces and scroll bars as they were.
        if (args.has("bounces")) {
            host.setBounceEnabled(args.optBoolean("bounces", false));
        }
        if (args.has("bgColor")) {
            ((View) host).setBackgroundColor(UZCoreUtil.parseCssColor(args.optString("bgColor")));
        }
        if (args.has("vScrollBarEnabled")) {
            ((View) host).setVerticalScrollBarEnabled(args.optBoolean("vScrollBarEnabled", true));
        }
        if (args.has("hScrollBarEnabled")) {
            ((View) host).setHorizontalScrollBarEnabled(args.optBoolean("hScrollBarEnabled", true));
        }
    }

    /**
     * Changes the window's page: the page's settings.
     */
    public void setWinAttr(ModuleArgs args) {
        if (mainFrame != null) {
            applyAttr(mainFrame, args);
        }
    }

    protected boolean attachContent(View child) {
        if (child != null) {
            // Index 0 keeps the window's page beneath any frame or frame group already added.
            addView(child, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Returns true only when a view was added.
        return child != null;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public String getWinName() {
        return winName;
    }

    public void setParentPage(PageController parent) {
        this.parentPage = parent;
    }

    public void setPageParam(Object pageParam) {
        this.pageParam = pageParam;
    }

    /**
     * Closes the window; the root window stays.
     */
    public void close(WindowParam... params) {
        windowStack.requestClose(this);
    }

    public boolean isEmptyWindow() {
        return mainFrame == null;
    }

    /**
     * How the window scrolls its content; a plain window sets none.
     */
    public int getScrollType() {
        // Subclasses that scroll their content return their own type instead of UNSET.
        return WindowParam.UNSET;
    }

    /**
     * The height in dip that the window's content may take.
     */
    public int getContentHeight() {
        return WebContainer.getInstance(getContext()).getVisualHeight(true);
    }

    public ContentPage getContentPage() {
        return mainFrame;
    }

    // ---- bars: a plain window has none ----

    public void handleAction(ActionParam args) {
    }

    public BarInfo getNavBarInfo() {
        BarInfo info = new BarInfo();
        // A plain window reports a hidden bar with the BarInfo's default height.
        info.hidden = true;
        return info;
    }

    /**
     * The navigation bar as a page reads it: hidden, and height in dip.
     */
    public JSONObject getNavBarAttr() {
        BarInfo info = getNavBarInfo();
        // The height is converted from px to dip before pages read it.
        return new JsonParams().put("hidden", info.hidden).put("height", DensityUtils.pxToDp(info.height)).toJson();
    }

    // ---- frames ----

    BaseFrameView findFrame(String name) {
        return registry.findView(name);
    }

    private BaseFrameView frameOf(UZModuleContext args) {
        String name = args.optString("name", null);
        // Without a name, the caller's own frame is used; a caller that is not a WebViewHost gives
        // null.
        if (StringUtil.isEmpty(name)) {
            return args.getWebView() instanceof WebViewHost ? ((WebViewHost) args.getWebView()).getFrame() : null;
        }
        return registry.findView(name);
    }

    private void place(View view, CssLayout layout) {
        // The layout is computed against the stack's current width and height, so it depends on
        // the stack having been measured.
        view.setLayoutParams(layout.toLayoutParams(windowStack.getWidth(), windowStack.getHeight()));
    }

    /**
     * Opens a frame in the window (name, url, rect, pageParam, progress and the page's settings),
     * or shows and brings forward the frame of that name, reloading it when asked.
     */
    public void openFrame(UZModuleContext args) {
        String name = args.optString("name", null);
        // A frame needs a name because the registry keys it by that name; without one, nothing
        // opens.
        if (StringUtil.isEmpty(name)) {
            return;
        }
        String url = resolve(args);
        CssLayout rect = CssLayout.from(args.opt("rect"));
        BaseFrameView frame = registry.getPageView(name);
        if (frame == null) {
            frame = newFrame(name, entityOf(url), url, args.opt("pageParam"));
            // Without a rect, the frame gets a new default CssLayout.
            frame.setCssLayout(rect != null ? rect : new CssLayout());
            // addView without an index appends, so a new frame sits above all earlier frames.
            addView(frame, frame.getCssLayout().toLayoutParams(windowStack.getWidth(), windowStack.getHeight()));
            // Registered only after being added, so registry lookups never return a frame outside
            // the window.
            registry.addPageView(name, frame);
            frame.setHeaderConfig(DialogOptions.fromOptions(false, sub(args, "progress")));
            frame.loadPage(url, null);
        } else {
            // For an open frame, the URL is loaded again only when reload is set; otherwise the
            // current page stays.
            frame.setVisibility(View.VISIBLE);
            frame.bringToFront();
            if (rect != null) {
                // A new rect is merged onto the frame's stored layout.
                place(frame, frame.getCssLayout().merge(rect));
            }
            if (args.optBoolean("reload", false)) {
                frame.loadPage(url, null);
            }
        }
        // Settings apply both to a new frame and to one that is already open.
        applyAttr(frame, args);
    }

    /**
     * Changes a frame (name; without one, the calling page's own): rect, hidden and the page's
     * settings.
     */
    public void setFrameAttr(UZModuleContext args) {
        BaseFrameView frame = frameOf(args);
        if (frame == null) {
            return;
        }
        CssLayout rect = CssLayout.from(args.opt("rect"));
        // A frame without a stored layout ignores rect.
        if (rect != null && frame.getCssLayout() != null) {
            place(frame, frame.getCssLayout().merge(rect));
        }
        if (args.has("hidden")) {
            // GONE rather than INVISIBLE, so a hidden frame takes no layout space.
            frame.setVisibility(args.optBoolean("hidden", false) ? View.GONE : View.VISIBLE);
        }
        applyAttr(frame, args);
    }

    /**
     * Puts frame "from" above frame "to", or above all.
     */
    public void bringFrameToFront(UZModuleContext args) {
        BaseFrameView from = registry.getPageView(args.optString("from", null));
        BaseFrameView to = registry.getPageView(args.optString("to", null));
        if (from != null) {
            // The index of "to" is read after removal. Example: children [main, A, B, C] with from
            // A and to C: removal gives [main, B, C], C sits at 2, and A goes to 3, giving [main,
            // B, C, A].
            removeView(from);
            addView(from, to != null ? indexOfChild(to) + 1 : getChildCount(), from.getLayoutParams());
        }
    }

    /**
     * Puts frame "from" below frame "to", or right above the window's page.
     */
    public void sendFrameToBack(UZModuleContext args) {
        BaseFrameView from = registry.getPageView(args.optString("from", null));
        BaseFrameView to = registry.getPageView(args.optString("to", null));
        if (from != null) {
            removeView(from);
            // With no "to", the frame goes right after the main frame. If there is no main frame,
            // indexOfChild gives -1, so the frame goes to index 0.
            addView(from, to != null ? indexOfChild(to) : indexOfChild(mainFrame) + 1, from.getLayoutParams());
        }
    }

    /**
     * Closes a frame (name; without one, the calling page's own). A window's page is closed with
     * its window.
     */
    public void closeFrame(UZModuleContext args) {
        BaseFrameView frame = frameOf(args);
        // The name comes from the frame's own host, the tag set in newFrame.
        String name = frame != null ? frame.getWebView().getFrameName() : null;
        // Only a frame that the registry holds under that name is closed; the window's main frame
        // is not.
        if (frame == null || registry.getPageView(name) != frame) {
            return;
        }
        // The frame is unregistered and removed before it is detached and its host destroyed, so
        // no lookup can return a destroyed frame.
        registry.removePageView(name);
        removeView(frame);
        frame.setAttached(false);
        frame.getWebView().destroy();
    }

    /**
     * Animates a frame (name; without one, the calling page's own).
     */
    public void animation(AnimationRequest request) {
        BaseFrameView frame = frameOf(request);
        if (frame != null) {
            frame.startAnimationWith(request);
        }
    }

    /**
     * Back or forward in the history of frame "frameName", or of the calling page.
     */
    public void history(UZModuleContext args, boolean back) {
        // A "frameName" argument wins over "name" and over the calling page.
        BaseFrameView frame = args.has("frameName") ? registry.findView(args.optString("frameName")) : frameOf(args);
        if (frame != null && back) {
            frame.getWebView().navigateBack();
        } else if (frame != null) {
            frame.getWebView().navigateForward();
        }
    }

    /**
     * The frames of the window, each as {name, winName}; a frame group's frames carry the group's
     * name as winName.
     */
    public JSONArray frames() {
        JSONArray list = new JSONArray();
        for (PageRef ref : registry.listPageRefs(getWinName())) {
            list.put(new JsonParams().put("name", ref.name).put("winName", ref.windowName).toJson());
        }
        return list;
    }

    // ---- frame groups ----

    /**
     * Opens a frame group (name, frames, index, rect, preload, scrollEnabled, background), or
     * switches the open group of that name to the index.
     */
    public void openFrameGroup(WebViewHost caller, FrameGroupParam param) {
        // An open group of the same name is not rebuilt; only its index changes.
        if (registry.findWidget(param.name, null) != null) {
            setFrameGroupIndex(caller, param);
            return;
        }
        // Each frame URL is resolved against the caller before the pager is built, so the pager
        // sees absolute URLs.
        for (Object frame : param.frames) {
            ((com.uzmap.pkg.uzcore.uzmodule.args.PageConfig) frame).url =
                    resolve(caller, ((com.uzmap.pkg.uzcore.uzmodule.args.PageConfig) frame).url);
        }
        FramePager pager = new FramePager(getContext(), this, param);
        pager.setCssLayout(param.rect != null ? param.rect : new CssLayout());
        if (!StringUtil.isEmpty(param.background)) {
            pager.setBackgroundColor(UZCoreUtil.parseCssColor(param.background));
        }
        // The pager is appended above existing frames and registered before open, so its pages can
        // find it by name.
        addView(pager, pager.getCssLayout().toLayoutParams(windowStack.getWidth(), windowStack.getHeight()));
        registry.addWidget(param.name, pager);
        pager.open();
    }

    /**
     * Changes a frame group: rect, hidden and scrollEnabled.
     */
    public void setFrameGroupAttr(FrameGroupParam param) {
        FramePager pager = (FramePager) registry.findWidget(param.name, null);
        // Without the call's context, the hidden and scrollEnabled keys cannot be checked, so
        // nothing changes, not even rect.
        if (pager == null || param.context == null) {
            return;
        }
        if (param.rect != null) {
            place(pager, pager.getCssLayout().merge(param.rect));
        }
        if (param.context.has("hidden")) {
            pager.setVisibility(param.context.optBoolean("hidden", false) ? View.GONE : View.VISIBLE);
        }
        // scrollEnabled changes only when the key is present in the call.
        if (param.context.has("scrollEnabled")) {
            pager.setScrollEnabled(param.scrollEnabled);
        }
    }

    /**
     * Shows the frame at the index of a frame group, scrolling there when asked (scroll) and
     * reloading it when asked (reload).
     */
    public void setFrameGroupIndex(WebViewHost caller, FrameGroupParam param) {
        FrameViewPager pager = registry.findWidget(param.name, null);
        if (pager != null) {
            // No item is passed, so the pager picks the page by index alone.
            pager.selectPage(param.index, null, param.animated, param.reload);
        }
    }

    public void closeFrameGroup(FrameGroupParam param) {
        FrameViewPager pager = registry.findWidget(param.name, null);
        if (pager != null) {
            // The group is unregistered and removed before its frames are destroyed.
            registry.removeWidget(param.name);
            removeView(pager);
            pager.destroyAll();
        }
    }

    // ---- events and keys ----

    /**
     * The page listens for the event: it fires in the page as a DOM event.
     */
    public boolean addEventListener(EventParam event) {
        ((WebViewHost) event.getWebView()).addScriptHandler(event.toMessage());
        return true;
    }

    public boolean removeEventListener(EventParam event) {
        ((WebViewHost) event.getWebView()).removeScriptHandler(event.toMessage());
        return true;
    }

    /**
     * Whether a page of the window listens for the key.
     */
    public boolean handleKey(KeyEvents.KeyAction key) {
        // The main page is checked first, then every registered frame; the first listener found
        // ends the search.
        if (webView() != null && webView().hasScriptHandler(key.keyName)) {
            return true;
        }
        for (BaseFrameView frame : registry.listViews()) {
            if (frame.getWebView().hasScriptHandler(key.keyName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The key fires in the window's page when it listens, else in the first frame that does.
     */
    public void dispatchKey(KeyEvents.KeyAction key, boolean longPress) {
        JSONObject detail = new JsonParams().put("keyCode", key.keyCode).put("longPress", longPress).toJson();
        // The event detail is {keyCode, longPress}. The frames get the key only when there is no
        // main page or the main page does not fire it.
        if (webView() == null || !webView().fireEvent(key.keyName, detail)) {
            registry.dispatchKey(key);
        }
    }

    private WebViewHost webView() {
        return mainFrame != null ? mainFrame.getWebView() : null;
    }

    @Override
    public BaseFrameView getPageFrame() {
        return mainFrame;
    }

    @Override
    public boolean hasPage(int index) {
        // A window has a single page, at index 0.
        return index == 0 && mainFrame != null;
    }

    @Override
    public boolean isPageVisible(int index) {
        return hasPage(index) && mainFrame.getVisibility() == View.VISIBLE;
    }

    @Override
    public void reloadPage() {
        if (mainFrame != null) {
            mainFrame.reload();
        }
    }

    @Override
    public String getPageUrl() {
        return mainFrame != null ? mainFrame.getUrl() : null;
    }

    @Override
    public String getPageTitle() {
        return webView() != null ? webView().getPageTitle() : null;
    }

    @Override
    public void onResume() {
        if (webView() != null) {
            webView().resume();
        }
        registry.resumeAll();
    }

    @Override
    public void onPause() {
        if (webView() != null) {
            webView().pause();
        }
        registry.pauseAll();
        // The frames are flushed after everything has been paused.
        registry.flushFrames();
    }

    /**
     * A key a page listens for fires there; back that none takes goes back in the page's history.
     */
    @Override
    public void handleKey(KeyEvents.KeyAction key, boolean longPress) {
        // A listened key goes to the pages. An unclaimed BACK moves the main page back in its
        // history; other keys are dropped.
        if (handleKey(key)) {
            dispatchKey(key, longPress);
        } else if (key == KeyEvents.KeyAction.BACK && webView() != null) {
            webView().navigateBack();
        }
    }

    /**
     * Whether the window takes the key.
     */
    @Override
    public boolean dispatchKey(KeyEvents.KeyAction key) {
        // WindowStack.isKeyHandled calls this to decide whether to send the key at all.
        return handleKey(key);
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void clearHistory() {
        if (webView() != null) {
            webView().clearPageHistory();
        }
    }

    @Override
    public void stopScroll() {
        if (webView() instanceof View) {
            ((View) webView()).scrollTo(((View) webView()).getScrollX(), ((View) webView()).getScrollY());
        }
    }

    @Override
    public void onStart() {
        onResume();
    }

    @Override
    public void onStop() {
        onPause();
    }

    @Override
    public void handleIntent(String action, Intent intent, String sourceId) {
        if (webView() != null) {
            // The source id is passed to the page as the event's data.
            webView().fireEvent(action, sourceId);
        }
    }

    @Override
    public void onPageResult(boolean fromPage, String data) {
    }

    @Override
    public void showResult(boolean status, PatchInfo patchInfo) {
        // Only a successful update fires "smartupdatefinish"; a failed one fires nothing.
        if (webView() != null && status) {
            webView().fireEvent("smartupdatefinish", patchInfo);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (webView() != null) {
            // The page gets the extras as a string, or null when the intent has none.
            webView().fireEvent("appintent", intent.getExtras() != null ? intent.getExtras().toString() : null);
        }
    }

    @Override
    public void addElement(EventMessage event) {
        handleEvent(event);
    }

    @Override
    public void setListener(JsEvalParams param) {
    }

    @Override
    public void setConfig(PageConfig config) {
    }

    @Override
    public void setOptions(SideParams... options) {
    }

    @Override
    public boolean interceptEvent(String name, WebViewHost host) {
        return false;
    }

    @Override
    public boolean interceptRequest(String url, WebViewHost host) {
        return false;
    }

    @Override
    public boolean interceptUrl(String url, WebViewHost host) {
        return false;
    }

    @Override
    public boolean interceptScheme(String scheme, WebViewHost host) {
        return false;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public boolean isInteractive() {
        // Follows the enabled flag that WindowStack.setFlagEnabled and other callers set on views.
        return isEnabled();
    }

    @Override
    public boolean isTransparent() {
        return !opaque;
    }

    @Override
    public boolean isLocked() {
        return !scrollable;
    }

    @Override
    public void setRefreshHandler(RefreshHandler handler) {
        this.refreshHandler = handler;
    }

    @Override
    public RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }

    @Override
    public void setAnimation(android.view.animation.Animation animation) {
        super.setAnimation(animation);
    }

    @Override
    public void startAnimation(android.view.animation.Animation animation) {
        super.startAnimation(animation);
    }

    @Override
    public void finishPageLoad() {
        if (mainFrame != null) {
            mainFrame.finishProgress();
        }
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setCurrentPage(int index) {
        this.pageIndex = index;
    }

    @Override
    public PageController getParentPage() {
        return parentPage;
    }

    @Override
    public PageController findChild(String name) {
        // Matches only this window's own name; the frames in the registry are not searched.
        return name != null && name.equals(winName) ? this : null;
    }

    @Override
    public List<PageRef> getChildren() {
        return registry.listPageRefs(getWinName());
    }

    /**
     * Runs the action once the window has been laid out.
     */
    @Override
    public void runAction(Action action) {
        // Only the latest action is kept. If runAction runs twice before the first post executes,
        // the first runnable runs the second action and clears it, and the second runnable finds
        // null and does nothing.
        pendingAction = action;
        post(new Runnable() {
            @Override
            public void run() {
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
            }
        });
    }

    @Override
    public String getFrameName() {
        return winName;
    }

    @Override
    public void onPageReady() {
        finishPageLoad();
    }

    @Override
    public void setFrameName(String name) {
        // This is the name WindowStack.findWindow matches, so renaming changes which calls reach
        // this window.
        this.winName = name;
    }

    @Override
    public void setOrientation(int orientation) {
        WebContainer.getInstance(getContext()).requestOrientation(orientation);
    }

    @Override
    public void setScrollable(boolean scrollable) {
        // The flag is stored for isLocked, and the main page's vertical scroll bar follows it.
        this.scrollable = scrollable;
        if (webView() instanceof View) {
            ((View) webView()).setVerticalScrollBarEnabled(scrollable);
        }
    }

    @Override
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    @Override
    public void attachModule(ModuleUtils module) {
        if (webView() != null) {
            webView().setFrameState(module);
        }
    }

    @Override
    public void setBridgeTable(ModuleBridge table) {
    }

    @Override
    public ContentHolder getFrameView() {
        return null;
    }

    @Override
    public boolean handleAction(EventMessage event) {
        return false;
    }

    /**
     * The event fires in each page of the window that listens for it; true when the window's page
     * does.
     */
    @Override
    public boolean handleEvent(EventMessage event) {
        // The frames receive the event first, but the result reflects only the main page.
        registry.sendEvent(event.eventName, event.getExtra());
        return webView() != null && webView().fireEvent(event.eventName, event.getExtra());
    }

    @Override
    public void evaluateScript(String script, Object callback, boolean force) {
        if (mainFrame != null) {
            // The script runs in the main frame under the window's name; the callback and force
            // arguments are not passed on.
            mainFrame.evaluateScript(winName, script);
        }
    }

    public void destroy() {
        // The registered frames are destroyed and all children removed before the main page's host
        // is destroyed.
        registry.destroyAll();
        removeAllViews();
        if (webView() != null) {
            webView().destroy();
        }
    }

    @Override
    public String toString() {
        return "window[" + winName + "]@" + Integer.toHexString(hashCode());
    }
}
