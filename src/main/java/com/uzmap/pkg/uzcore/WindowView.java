package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageConfig;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.ui.PageRef;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;
import com.uzmap.pkg.uzcore.uzmodule.model.ModuleBridge;
import com.uzmap.pkg.uzcore.uzmodule.model.SideParams;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.view.ContentHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A window: a view that holds the frame of its main page, with the page's lifecycle, keys and
 * scripts.
 */
public class WindowView extends RelativeLayout implements PageController {

    protected final PageEvent pageEvent;

    private String winName;
    private BaseFrameView mainFrame;
    private RefreshHandler refreshHandler;
    private Action pendingAction;
    private PageController parentPage;
    private boolean fullscreen;
    private boolean scrollable = true;
    private boolean opaque = true;
    private int pageIndex;

    public WindowView(Context context, PageEvent pageEvent) {
        super(context);
        this.pageEvent = pageEvent;
    }

    /**
     * Builds the page's host and frame and adds the frame; the page loads on loadPage.
     */
    public void openPage(String name, PageEntity entity) {
        this.winName = name;
        String url = entity.getUrl();
        WebViewHost host = ComponentFactory.createComponent(getContext(), new PageConfig(), 0, url,
                entity.isNewEngine());
        BaseFrameView frame = ComponentFactory.createHandler(getContext(), host, url);
        mainFrame = frame;
        attachContent(frame);
    }

    public void loadPage(String url) {
        mainFrame.execCallback(url, (HeaderMap) null);
    }

    protected boolean attachContent(View child) {
        addView(child, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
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

    private WebViewHost webView() {
        return mainFrame != null ? mainFrame.getWebView() : null;
    }

    @Override
    public BaseFrameView getPageFrame() {
        return mainFrame;
    }

    @Override
    public boolean hasPage(int index) {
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
    }

    @Override
    public void onPause() {
        if (webView() != null) {
            webView().pause();
        }
    }

    /**
     * The key goes to the page; back that the page does not take goes back in its history.
     */
    @Override
    public void handleKey(KeyEvents.KeyAction key, boolean immediate) {
        if (!dispatchKey(key) && key == KeyEvents.KeyAction.BACK && webView() != null) {
            webView().navigateBack();
        }
    }

    @Override
    public boolean dispatchKey(KeyEvents.KeyAction key) {
        return webView() != null && webView().dispatchKeyAction(key);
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
            webView().setProperty(action, sourceId);
        }
    }

    @Override
    public void onPageResult(boolean fromPage, String data) {
    }

    @Override
    public void showResult(boolean isVisible, PatchInfo state) {
        if (webView() != null && isVisible) {
            webView().setProperty("smartupdatefinish", state);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (webView() != null) {
            webView().setProperty("appintent", intent.getExtras() != null ? intent.getExtras().toString() : null);
        }
    }

    @Override
    public void addElement(EventMessage event) {
        if (webView() != null) {
            webView().setProperty(event.eventName, event.getExtra());
        }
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
    public boolean interceptEvent(String s, WebViewHost host) {
        return false;
    }

    @Override
    public boolean interceptRequest(String s, WebViewHost host) {
        return false;
    }

    @Override
    public boolean interceptUrl(String s, WebViewHost host) {
        return false;
    }

    @Override
    public boolean interceptScheme(String s, WebViewHost host) {
        return false;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public boolean isInteractive() {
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
        return name != null && name.equals(winName) ? this : null;
    }

    @Override
    public List<PageRef> getChildren() {
        return new ArrayList<PageRef>();
    }

    /**
     * Runs the action once the window has been laid out.
     */
    @Override
    public void runAction(Action action) {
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
        this.winName = name;
    }

    @Override
    public void setOrientation(int orientation) {
        WebContainer.getInstance(getContext()).requestOrientation(orientation);
    }

    @Override
    public void setScrollable(boolean scrollable) {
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

    @Override
    public boolean handleEvent(EventMessage event) {
        return webView() != null && webView().setProperty(event.eventName, event.getExtra());
    }

    @Override
    public void evaluateScript(String script, Object callback, boolean force) {
        if (mainFrame != null) {
            mainFrame.evaluateScript(winName, script);
        }
    }

    public void destroy() {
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
