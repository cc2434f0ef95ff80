package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.params.OpenWindowParams;
import com.uzmap.pkg.uzcore.webview.BaseWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view that shows a page entity: a stack of windows, the root window first. Keys, scripts
 * and events go to the top window's page.
 */
public class PageEvent extends FrameLayout {

    private final PageEntity entity;
    private final WebContainer container;
    private final List<WindowView> windows = new ArrayList<WindowView>();

    public PageEvent(Context context, PageEntity entity) {
        super(context);
        this.entity = entity;
        this.container = WebContainer.getInstance(context);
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
     * Builds the root window with the entity's page.
     */
    public void init() {
        WindowView root = new WindowView(getContext(), this);
        root.openPage("root", entity);
        addWindow(root);
    }

    private void addWindow(WindowView window) {
        windows.add(window);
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
     * Loads the entity's page into the root window.
     */
    public void startEngine() {
        if (!windows.isEmpty()) {
            windows.get(0).loadPage(entity.getUrl());
        }
    }

    public void load(PageEntity page) {
        WindowView window = (WindowView) getPageController();
        if (window != null) {
            window.loadPage(page.getUrl());
        }
    }

    /**
     * Opens a window with the page of the params on top of the others.
     */
    public void openWindow(OpenWindowParams params) {
        PageEntity page = PageEntity.create(params.url,
                AppConfig.get().isEnginePage(params.url) ? "engine" : entity.getModeName());
        WindowView window = new WindowView(getContext(), this);
        window.setParentPage(getPageController());
        window.openPage(params.name, page);
        addWindow(window);
        window.loadPage(params.url);
    }

    /**
     * Closes the window; the root window stays.
     */
    public boolean requestClose(WindowView window) {
        int index = windows.indexOf(window);
        if (index <= 0) {
            return false;
        }
        windows.remove(index);
        removeView(window);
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
        for (WindowView window : windows) {
            window.onPause();
        }
    }

    public void onResume() {
        for (WindowView window : windows) {
            window.onResume();
        }
    }

    /**
     * Whether the top page listens for the key.
     */
    public boolean isKeyHandled(KeyEvents.KeyAction key) {
        WebViewHost host = currentHost();
        return host != null && host.hasScriptHandler(key.keyName);
    }

    public void sendKey(KeyEvents.KeyAction key, boolean longPress) {
        WebViewHost host = currentHost();
        if (host == null) {
            return;
        }
        JSONObject detail = new JSONObject();
        try {
            detail.put("keyCode", key.keyCode);
            detail.put("longPress", longPress);
        } catch (JSONException e) {
        }
        host.setProperty(key.keyName, detail);
    }

    public boolean canGoBack() {
        WebViewHost host = currentHost();
        return windows.size() > 1 || (host instanceof WebView && ((WebView) host).canGoBack());
    }

    /**
     * Back in the top page's history, else closes the top window.
     */
    public boolean goBack() {
        WebViewHost host = currentHost();
        if (host instanceof WebView && ((WebView) host).canGoBack()) {
            ((WebView) host).goBack();
            return true;
        }
        return requestClose((WindowView) getPageController());
    }

    public void evaluateScript(JsEvalParams params) {
        WindowView target = (WindowView) getPageController();
        for (WindowView window : windows) {
            if (params.winName != null && params.winName.equals(window.getWinName())) {
                target = window;
            }
        }
        if (target == null || target.getPageFrame() == null) {
            return;
        }
        WebViewHost host = target.getPageFrame().getWebView();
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
        for (WindowView window : windows) {
            window.handleEvent(message);
        }
    }

    public void onNetworkChanged(boolean available, String type) {
        EventMessage message = new EventMessage(null, null);
        message.eventName = available ? "online" : "offline";
        message.params = new JSONObject();
        try {
            message.params.put("connectionType", type);
        } catch (JSONException e) {
        }
        dispatchEvent(message);
    }

    public void onSmartUpdate(boolean status, PatchInfo patchInfo) {
        for (WindowView window : windows) {
            window.showResult(status, patchInfo);
        }
    }

    public void release() {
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
        WebViewHost host = windows.isEmpty() || windows.get(0).getPageFrame() == null ? null
                : windows.get(0).getPageFrame().getWebView();
        return host != null && host.isLoaded();
    }

    @Override
    public String toString() {
        return "pages[" + entity.getUrl() + "]@" + Integer.toHexString(hashCode());
    }
}
