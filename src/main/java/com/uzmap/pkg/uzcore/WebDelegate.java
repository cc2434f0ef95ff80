/*
 * Owns the WindowStack that holds the current page's windows and stands between the container and
 * that stack. init and setPage build a stack for a page entity, add it full size to the
 * container's root layout and start it. release tears the current stack down and detaches it
 * before another takes its place. Most calls go straight to the stack and so need init first,
 * while the calls that go to the page controller are skipped when there is no stack.
 */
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
    /**
     * Set only while setPage is switching, so getPendingPage shows the incoming page during that
     * switch and null otherwise.
     */
    private PageEntity pendingPage;
    /**
     * Null before init and after destroy, which is exactly what isReady reports.
     */
    private WindowStack windowStack;

    WebDelegate(WebContainer container) {
        this.container = container;
    }

    void init(PageEntity entity) {
        page = entity;
        show(entity);
    }

    private void show(PageEntity entity) {
        windowStack = new WindowStack(container.getContext(), entity);
        // The stack is initialised before it is attached and started only after it is in the root
        // layout.
        windowStack.init();
        RootLayout root = container.getRootLayout();
        // Without a root layout the stack is still built and started, just not shown.
        if (root != null) {
            root.addView(windowStack, new RootLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        windowStack.startEngine();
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
        // The old stack is released before the new one is built, so the two never run together;
        // page still names the old entity until show returns.
        release();
        show(entity);
        page = entity;
        pendingPage = null;
    }

    private void release() {
        if (windowStack != null) {
            windowStack.release();
            // Detaching takes the released stack out of the view tree, so only the stack built
            // next stays in the root.
            if (windowStack.getParent() != null) {
                ((ViewGroup) windowStack.getParent()).removeView(windowStack);
            }
        }
    }

    void refreshSystemBar() {
        // Needs init first, because windowStack is used here without a null check.
        windowStack.requestLayout();
    }

    void destroy() {
        release();
        windowStack = null;
    }

    boolean isReady() {
        return windowStack != null;
    }

    boolean isLoaded() {
        return windowStack != null && windowStack.isLoaded();
    }

    void onResume() {
        windowStack.onResume();
    }

    void onPause() {
        windowStack.onPause();
    }

    private PageController controller() {
        // The stack's page controller, or null when there is no stack, in which case the
        // forwarding calls below do nothing.
        return windowStack != null ? windowStack.getPageController() : null;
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
        windowStack.onSmartUpdate(status, patchInfo);
    }

    void onNetworkChanged(boolean available, String type) {
        windowStack.onNetworkChanged(available, type);
    }

    void sendEvent(EventMessage evt) {
        windowStack.dispatchEvent(evt);
    }

    void evaluateScript(String pageName, String script, String callback) {
        JsEvalParams params = new JsEvalParams();
        params.winName = pageName;
        params.script = script;
        // Only the window name and the script are set; the other JsEvalParams fields keep their
        // defaults.
        windowStack.evaluateScript(params);
    }

    void openWindow(OpenWindowParams params) {
        windowStack.openWindow(params);
    }

    void startCloudAd(Object ad) {
        OpenWindowParams params = new OpenWindowParams();
        params.name = "cloud_start_ad";
        // The ad's toString becomes the URL of an overlay window named "cloud_start_ad".
        params.url = ad.toString();
        params.overlay = true;
        windowStack.openWindow(params);
    }

    /**
     * Keys the Activity reports as they happen; a long press reaches the page with longPress set.
     */
    void handleKeyAction(KeyEvents.KeyAction keyAction, boolean longPress) {
        windowStack.sendKey(keyAction, longPress);
    }

    /**
     * A key the page listens for goes to the page; back otherwise goes back in the page or closes
     * the top window. False leaves the key to the Activity.
     */
    boolean handleKeyEvent(KeyEvents.KeyAction keyAction) {
        // A key the page has registered for is consumed even when it is BACK, so the page's own
        // listener wins over going back.
        if (windowStack.isKeyHandled(keyAction)) {
            windowStack.sendKey(keyAction, false);
            return true;
        }
        if (keyAction == KeyEvents.KeyAction.BACK) {
            // The stack's goBack result is returned, so false leaves the back key to the Activity.
            return windowStack.goBack();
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
        // The controller is asked to close only when it is itself a View; if the stack accepts,
        // the app stays open.
        if (!exit && top instanceof View && windowStack.requestClose((View) top)) {
            return;
        }
        // Null options means the close is animated.
        boolean animated = options == null || options.animated;
        // The Activity is finished directly only when the container declines and its context is an
        // Activity.
        if (!container.requestFinishApp(animated) && container.getContext() instanceof Activity) {
            ((Activity) container.getContext()).finish();
        }
    }

    void setWindowStack(WindowStack stack) {
        // The old stack is released and detached, but this method does not add the new one to the
        // root layout.
        release();
        windowStack = stack;
        // page follows the new stack's entity, and pendingPage is left as it was.
        page = stack.getPageEntity();
    }
}
