/*
 * Hosts a page inside a drawer layout: one main pane plus optional left and right side panes, all
 * PageFrames built in load from a DrawerParams. It implements PageController mostly by delegating.
 * Single-target calls go to the main pane; broadcast calls such as evaluateScript, onPause,
 * onResume, addElement and release also reach each present side pane. A drawer listener starts a
 * side pane when it opens and stops it when it closes. An action stored through runAction runs
 * once after the next slide animation ends. load must run before the delegating calls, which use
 * mainView directly.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageConfig;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.ui.PageFrame;
import com.uzmap.pkg.uzcore.ui.PageRef;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.model.DrawerParams;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleBridge;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleEvent;
import com.uzmap.pkg.uzcore.uzmodule.model.SideParams;
import com.uzmap.pkg.uzcore.view.ContentHolder;
import com.uzmap.pkg.widget.drawer.BaseDrawerLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerView extends BaseDrawerLayout implements PageController {

    private Context context;

    private boolean destroyed = false;

    /**
     * Supplies the PageEntity and is handed to each DrawerPage in load; onPageReady sets it to
     * null.
     */
    private WindowStack windowStack;

    /**
     * load sets this to 2, and hasPage compares against it; it is unrelated to pageIndex.
     */
    private int currentIndex;

    /**
     * Always created by load. leftDrawer and rightDrawer stay null when the params omit that side,
     * so every use of them checks for null.
     */
    private PageFrame mainView;

    private PageFrame leftDrawer;

    private PageFrame rightDrawer;

    private String pageName;

    /**
     * Set only through setCurrentPage and read by getPageIndex.
     */
    private int pageIndex;

    private boolean transparent = false;

    private boolean locked = false;

    /**
     * Set by runAction and consumed by runPendingCallback after an animation ends.
     */
    private Action pendingCallback;

    /**
     * Stored here but not read back; getFrameName asks mainView instead.
     */
    private String frameName;

    private RefreshHandler refreshHandler;

    /**
     * Bit set built by addFlags and tested by isPageVisible; reloadPage clears it.
     */
    private int flags;

    /**
     * True between onAnimationStart and onAnimationEnd.
     */
    private boolean animating;

    /**
     * One shared Runnable, so every animation end posts the same object.
     */
    private Runnable postAction = new Runnable() {
        @Override
        public void run() {
            runPendingCallback();
        }
    };

    /**
     * Builds no panes; load does that.
     */
    public DrawerView(Context context, WindowStack parent,
                      UZModuleContext moduleContext) {
        super(context, null);
        this.context = context;
        this.windowStack = parent;
    }

    public void load(UZModuleContext moduleContext) {
        // The cast throws ClassCastException if moduleContext is not a DrawerParams.
        DrawerParams params = (DrawerParams) moduleContext;
        setPageName(params.name);
        setIndex(2);
        PageEntity entity = windowStack.getPageEntity();
        {
            DrawerPage page = new DrawerPage(this.context, windowStack);
            page.setParentPage(this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            page.setLayoutParams(lp);
            // A pane with its own page parameters gets them resolved against the window's entity;
            // otherwise it reuses the entity's parameters. The side panes below follow the same
            // rule.
            if (params != null && params.hasPageParam()) {
                page.setPageParam(params.toPageParam(entity));
            } else {
                page.setPageParam(entity.getPageParam());
            }
            // The main pane is added first, so it is the lowest child and any side panes are added
            // after it.
            addView(page);
            page.setModuleContext(params);
            mainView = page;
        }
        if (params.leftParams != null) {
            final SideParams lps = params.leftParams;
            DrawerPage page = new DrawerPage(this.context, windowStack);
            page.setParentPage(this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.LEFT;
            page.setLayoutParams(lp);
            if (lps != null && lps.hasPageParam()) {
                page.setPageParam(lps.toPageParam(entity));
            } else {
                page.setPageParam(entity.getPageParam());
            }
            addView(page);
            page.setModuleContext(lps);
            // Only side panes take scrollable and opaque from their params here; the main pane
            // keeps its defaults.
            page.setScrollable(lps.scrollable);
            page.setOpaque(lps.opaque);
            leftDrawer = page;
        }
        if (params.rightParams != null) {
            final SideParams rps = params.rightParams;
            DrawerPage page = new DrawerPage(this.context, windowStack);
            page.setParentPage(this);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.RIGHT;
            page.setLayoutParams(lp);
            if (rps != null && rps.hasPageParam()) {
                page.setPageParam(rps.toPageParam(entity));
            } else {
                page.setPageParam(entity.getPageParam());
            }
            addView(page);
            page.setModuleContext(rps);
            page.setScrollable(rps.scrollable);
            page.setOpaque(rps.opaque);
            rightDrawer = page;
        }
        // The cast to PageFrame holds because every child added in load is a DrawerPage. The main
        // pane's start and stop come from this view's own onStart and onStop instead.
        this.addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                PageFrame w = (PageFrame) drawerView;
                w.onStart();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                PageFrame w = (PageFrame) drawerView;
                w.onStop();
            }
        });
        // Slide, edge width and shadow settings are applied after all panes are in place.
        setSlidable(params.slidable);
        setEdgeWidth(params.edgeWidth);
        setShadowColor(params.shadowColor);
    }

    // 0 opens the left drawer, 1 the right one
    public boolean openSide(int drawer) {
        // Returns false when the requested pane is missing or already open. Any drawer value other
        // than 0 or 1 returns true without opening anything.
        switch (drawer) {
            case 0:
                if (isLeftDrawerOpen() || leftDrawer == null) {
                    return false;
                }
                openDrawer((View) leftDrawer);
                break;
            case 1:
                if (isRightDrawerOpen() || rightDrawer == null) {
                    return false;
                }
                openDrawer((View) rightDrawer);
                break;
        }
        return true;
    }

    @Override
    public boolean hasPage(int index) {
        // After load, only index 2 matches.
        if (currentIndex == index) {
            return true;
        }
        return false;
    }

    public void setIndex(int index) {
        this.currentIndex = index;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The keyboard is hidden only when this view itself stops being visible, not when a
        // descendant does.
        if (changedView == this && visibility != View.VISIBLE) {
            UZCoreUtil.hideSoftKeyboard(context, changedView);
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        setAnimating(true);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        setAnimating(false);
        // The pending action runs on a later pass of the message queue, after the animation state
        // is reset. If posting fails, it runs at once instead.
        if (!post(postAction)) {
            runPendingCallback();
        }
    }

    /**
     * The action runs and is then cleared, so it fires only once. A new action stored from inside
     * run() is cleared too.
     */
    private void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.run();
            runAction(null);
        }
    }

    private void setAnimating(boolean flag) {
        this.animating = flag;
    }

    /**
     * Replaces any earlier pending action; null cancels it.
     */
    @Override
    public void runAction(Action callback) {
        this.pendingCallback = callback;
    }

    @Override
    public boolean isPageVisible(int flag) {
        // True if any bit in flag is set. For example, flags 0b101 with flag 0b100 gives true, and
        // with flag 0b010 gives false.
        if ((flags & flag) != 0) {
            return true;
        }
        return false;
    }

    public void addFlags(int flags) {
        this.flags |= flags;
    }

    @Override
    public void reloadPage() {
        // ANDing with 0 zeroes every flag, so isPageVisible returns false for any flag until
        // addFlags runs again.
        flags &= 0;
    }

    @Override
    public String getPageUrl() {
        // Returns the name set in load, not a URL.
        return pageName;
    }

    public void setPageName(String name) {
        pageName = name;
    }

    @Override
    public String getPageTitle() {
        return mainView != null ? mainView.getPageTitle() : null;
    }

    @Override
    public void clearHistory() {
        mainView.clearHistory();
    }

    @Override
    public void stopScroll() {
        mainView.stopScroll();
    }

    @Override
    public void handleIntent(String action, Intent intent, String sourceId) {
        mainView.handleIntent(action, intent, sourceId);
    }

    /**
     * Runs in main, then left, then right, passing the same callback object to each pane present.
     */
    @Override
    public void evaluateScript(String script, Object callback, boolean force) {
        mainView.evaluateScript(script, callback, force);
        if (leftDrawer != null) {
            leftDrawer.evaluateScript(script, callback, force);
        }
        if (rightDrawer != null) {
            rightDrawer.evaluateScript(script, callback, force);
        }
    }

    @Override
    public void onPageResult(boolean fromPage, String extra) {
        mainView.onPageResult(fromPage, extra);
    }

    @Override
    public void showResult(boolean status, PatchInfo patchInfo) {
        mainView.showResult(status, patchInfo);
    }

    @Override
    public void onNewIntent(Intent intent) {
        mainView.onNewIntent(intent);
    }

    /**
     * Only the main pane; side panes start and stop through the drawer listener when they open or
     * close.
     */
    @Override
    public void onStart() {
        mainView.onStart();
    }

    @Override
    public void onStop() {
        mainView.onStop();
    }

    @Override
    public void onPause() {
        // Pause and resume reach every present pane, whether or not its drawer is open.
        mainView.onPause();
        if (leftDrawer != null) {
            leftDrawer.onPause();
        }
        if (rightDrawer != null) {
            rightDrawer.onPause();
        }
    }

    @Override
    public void onResume() {
        mainView.onResume();
        if (leftDrawer != null) {
            leftDrawer.onResume();
        }
        if (rightDrawer != null) {
            rightDrawer.onResume();
        }
    }

    @Override
    public void addElement(EventMessage event) {
        mainView.addElement(event);
        if (leftDrawer != null) {
            leftDrawer.addElement(event);
        }
        if (rightDrawer != null) {
            rightDrawer.addElement(event);
        }
    }

    @Override
    public boolean handleEvent(EventMessage message) {
        return false;
    }

    @Override
    public void setConfig(PageConfig config) {
    }

    public void applyEvent(ModuleEvent event) {
    }

    @Override
    public void setListener(JsEvalParams params) {
    }

    @Override
    public boolean handleAction(EventMessage action) {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isTransparent() {
        return transparent;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setOptions(SideParams... options) {
        if (options == null || 0 == options.length) {
            return;
        }
        // For example, with three options, index 0 goes to the main pane, 1 to left and 2 to
        // right. Index 1 is used only when the left pane exists. Index 2 is used only when the
        // array has exactly three entries and the right pane exists.
        mainView.setOptions(options[0]);
        if (leftDrawer != null && 2 <= options.length) {
            leftDrawer.setOptions(options[1]);
        }
        if (rightDrawer != null && 3 == options.length) {
            rightDrawer.setOptions(options[2]);
        }
    }

    @Override
    public void setBridgeTable(ModuleBridge bridge) {
    }

    @Override
    public boolean interceptUrl(String url, WebViewHost view) {
        return false;
    }

    @Override
    public boolean interceptEvent(String name, WebViewHost view) {
        return false;
    }

    @Override
    public boolean interceptScheme(String scheme, WebViewHost view) {
        return false;
    }

    @Override
    public boolean interceptRequest(String url, WebViewHost view) {
        return false;
    }

    @Override
    public ContentHolder getFrameView() {
        return null;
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
    public void finishPageLoad() {
        mainView.finishPageLoad();
    }

    @Override
    public void setScrollable(boolean scrollable) {
        mainView.setScrollable(scrollable);
    }

    @Override
    public void setOpaque(boolean opaque) {
        mainView.setOpaque(opaque);
    }

    @Override
    public void setOrientation(int orientation) {
        // Orientation is requested on the WebContainer instance for this view's context, not on a
        // pane.
        WebContainer.getInstance(getContext()).requestOrientation(orientation);
    }

    @Override
    public void setCurrentPage(int current) {
        this.pageIndex = current;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void handleKey(KeyEvents.KeyAction action, boolean longPress) {
        if (KeyEvents.KeyAction.BACK == action) {
            // Back with a drawer open closes all drawers and stops there. Any other key, or Back
            // with nothing open, goes to the main pane and then to each open side pane.
            if (isAnyDrawerOpen()) {
                closeDrawers();
                return;
            }
        }
        mainView.handleKey(action, longPress);
        if (isLeftDrawerOpen()) {
            leftDrawer.handleKey(action, longPress);
        }
        if (isRightDrawerOpen()) {
            rightDrawer.handleKey(action, longPress);
        }
    }

    @Override
    public void setData(Object data) {
    }

    @Override
    public void release() {
        mainView.release();
        if (leftDrawer != null) {
            leftDrawer.release();
        }
        if (rightDrawer != null) {
            rightDrawer.release();
        }
    }

    @Override
    public boolean dispatchKey(KeyEvents.KeyAction action) {
        if (KeyEvents.KeyAction.BACK == action) {
            // Back counts as consumed whenever a drawer is open, matching handleKey, which closes
            // it; otherwise it goes to the main page as any key does.
            if (isAnyDrawerOpen()) {
                return true;
            }
        }
        // A key is taken when the main page or an open pane listens for it, as handleKey hands it.
        return mainView.dispatchKey(action) || isLeftDrawerOpen() && leftDrawer.dispatchKey(action)
                || isRightDrawerOpen() && rightDrawer.dispatchKey(action);
    }

    @Override
    public String getFrameName() {
        return mainView.getFrameName();
    }

    @Override
    public void setFrameName(String name) {
        // Stored, then forwarded to the main pane if it exists, which is where getFrameName reads
        // from.
        this.frameName = name;
        if (mainView != null) {
            mainView.setFrameName(name);
        }
    }

    @Override
    public void attachModule(ModuleUtils utils) {
    }

    @Override
    public PageController getParentPage() {
        return null;
    }

    @Override
    protected boolean isLeftDrawerOpen() {
        // False when the pane was never created, so callers need no separate null check.
        if (leftDrawer != null && isDrawerOpen((View) leftDrawer)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isRightDrawerOpen() {
        if (rightDrawer != null && isDrawerOpen((View) rightDrawer)) {
            return true;
        }
        return false;
    }

    @Override
    public BaseFrameView getPageFrame() {
        return mainView != null ? mainView.getPageFrame() : null;
    }

    @Override
    public boolean isFullscreen() {
        if (mainView != null && mainView.isFullscreen()) {
            return true;
        }
        return false;
    }

    @Override
    public List<PageRef> getChildren() {
        // Lists only the side panes, each by its page URL; the main pane is not included, and the
        // list is empty when there are no sides.
        List<PageRef> all = new ArrayList<PageRef>();
        if (leftDrawer != null) {
            all.add(new PageRef(leftDrawer.getPageUrl()));
        }
        if (rightDrawer != null) {
            all.add(new PageRef(rightDrawer.getPageUrl()));
        }
        return all;
    }

    @Override
    public void onPageReady() {
        // Tears down in order: child views removed, each page notified, this view detached from
        // its parent, then references dropped. Afterwards windowStack and context are null, so code
        // that uses them cannot run again.
        destroyed = true;
        removeAllViews();
        mainView.onPageReady();
        if (leftDrawer != null) {
            leftDrawer.onPageReady();
        }
        if (rightDrawer != null) {
            rightDrawer.onPageReady();
        }
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        windowStack = null;
        pageName = null;
        context = null;
    }

    public PageFrame findDrawer(String name) {
        // Searched in the order main, left, right. The pane that holds the named child is
        // returned, not the child itself, or null when none holds it.
        if (mainView.findChild(name) != null) {
            return mainView;
        }
        if (leftDrawer != null && leftDrawer.findChild(name) != null) {
            return leftDrawer;
        }
        if (rightDrawer != null && rightDrawer.findChild(name) != null) {
            return rightDrawer;
        }
        return null;
    }

    @Override
    public PageController findChild(String name) {
        return findDrawer(name);
    }

    @Override
    public String toString() {
        // For example, "Drawer[home]@" followed by the hash code in hex.
        return new StringBuilder("Drawer").append("[").append(pageName)
                .append("]").append("@").append(Integer.toHexString(hashCode()))
                .toString();
    }

}
