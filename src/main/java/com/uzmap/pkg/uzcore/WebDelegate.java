package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.ui.PageController;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.param.JsEvalParams;
import com.uzmap.pkg.uzcore.uzmodule.params.CloseOptions;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;
import com.uzmap.pkg.uzcore.uzmodule.params.OpenWindowParams;

/**
 * Shows the app's page in the root layout of the container's Activity and carries the
 * container's lifecycle, key and event calls to it.
 */
class WebDelegate {

    private final WebContainer container;
    private PageEntity page;
    private PageEntity pendingPage;
    private PageEvent pageEvent;

    WebDelegate(WebContainer container) {
        this.container = container;
    }

    void init(PageEntity entity) {
        page = entity;
        show(entity);
    }

    private void show(PageEntity entity) {
        pageEvent = new PageEvent(container.getContext(), entity);
        pageEvent.init();
        RootLayout root = container.getRootLayout();
        if (root != null) {
            root.addView(pageEvent, new RootLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pageEvent.startEngine();
    }

    PageEntity getPage() {
        return page;
    }

    PageEntity getPendingPage() {
        return pendingPage;
    }

    /**
     * Shows another page in place of the current one.
     */
    void setPage(PageEntity entity) {
        pendingPage = entity;
        release();
        show(entity);
        page = entity;
        pendingPage = null;
    }

    private void release() {
        if (pageEvent != null) {
            pageEvent.release();
            if (pageEvent.getParent() != null) {
                ((ViewGroup) pageEvent.getParent()).removeView(pageEvent);
            }
        }
    }

    void refreshSystemBar() {
        pageEvent.requestLayout();
    }

    void destroy() {
        release();
        pageEvent = null;
    }

    boolean isReady() {
        return pageEvent != null;
    }

    boolean isLoaded() {
        return pageEvent != null && pageEvent.isLoaded();
    }

    void onResume() {
        pageEvent.onResume();
    }

    void onPause() {
        pageEvent.onPause();
    }

    private PageController controller() {
        return pageEvent != null ? pageEvent.getPageController() : null;
    }

    void dispatchIntent(String action, Intent intent, String data) {
        if (controller() != null) {
            controller().handleIntent(action, intent, data);
        }
    }

    void onPageResult(boolean fromPage, String extra) {
        if (controller() != null) {
            controller().onPageResult(fromPage, extra);
        }
    }

    void onNewIntent(Intent intent) {
        if (controller() != null) {
            controller().onNewIntent(intent);
        }
    }

    void showResult(boolean status, PatchInfo patchInfo) {
        pageEvent.onSmartUpdate(status, patchInfo);
    }

    void onNetworkChanged(boolean available, String type) {
        pageEvent.onNetworkChanged(available, type);
    }

    void sendEvent(EventMessage evt) {
        pageEvent.dispatchEvent(evt);
    }

    void evaluateScript(String pageName, String script, String callback) {
        JsEvalParams params = new JsEvalParams();
        params.winName = pageName;
        params.script = script;
        pageEvent.evaluateScript(params);
    }

    void openWindow(OpenWindowParams params) {
        pageEvent.openWindow(params);
    }

    void startCloudAd(Object ad) {
        OpenWindowParams params = new OpenWindowParams();
        params.name = "cloud_start_ad";
        params.url = ad.toString();
        params.overlay = true;
        pageEvent.openWindow(params);
    }

    /**
     * Keys the Activity reports as they happen; a long press reaches the page with longPress set.
     */
    void handleKeyAction(KeyEvents.KeyAction keyAction, boolean longPress) {
        pageEvent.sendKey(keyAction, longPress);
    }

    /**
     * A key the page listens for goes to the page; back otherwise goes back in the page or closes
     * the top window. False leaves the key to the Activity.
     */
    boolean handleKeyEvent(KeyEvents.KeyAction keyAction) {
        if (pageEvent.isKeyHandled(keyAction)) {
            pageEvent.sendKey(keyAction, false);
            return true;
        }
        if (keyAction == KeyEvents.KeyAction.BACK) {
            return pageEvent.goBack();
        }
        return false;
    }

    void clearState() {
        if (controller() != null) {
            controller().clearHistory();
        }
    }

    /**
     * Closes the top window; with exit, or when only the root window is left, the app finishes.
     */
    void close(CloseOptions options, boolean exit) {
        PageController top = controller();
        if (!exit && top instanceof View && pageEvent.requestClose((View) top)) {
            return;
        }
        boolean animated = options == null || options.animated;
        if (!container.requestFinishApp(animated) && container.getContext() instanceof Activity) {
            ((Activity) container.getContext()).finish();
        }
    }

    void handlePageEvent(PageEvent evt) {
        release();
        pageEvent = evt;
        page = evt.getPageEntity();
    }
}
