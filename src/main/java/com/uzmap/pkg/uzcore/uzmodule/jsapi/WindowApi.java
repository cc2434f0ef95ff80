/*
 * Routes a page's calls on windows, frames, frame groups, drawer and tab layouts, pull to refresh,
 * events and host requests to the objects that carry them out. Each action call wraps its work in
 * a Runnable, posts it through the module's runOnUiThread and returns null at once, so a result
 * can only reach the page through the call's own callbacks. Queries such as windows, frames,
 * getNavBarAttr and the attribute getters run on the calling thread and return a ModuleResult or a
 * raw value. The window, stack, container and frame are looked up again from the stored web view
 * and module on every call, never cached.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import android.content.pm.ActivityInfo;
import android.view.View;

import com.dorrobex.engine.util.DensityUtils;
import com.uzmap.pkg.uzcore.LaunchViewParams;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.ui.FrameContainer;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.AnimationRequest;
import com.uzmap.pkg.uzcore.uzmodule.model.DrawerParams;
import com.uzmap.pkg.uzcore.uzmodule.param.ActionParam;
import com.uzmap.pkg.uzcore.uzmodule.param.EventParam;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;
import com.uzmap.pkg.uzcore.widget.TabLayoutInfo;
import com.uzmap.pkg.uzcore.widget.bar.SystemBarHelper;

import org.json.JSONObject;

/**
 * The page's windows, frames, frame groups, drawer and tab layouts, pull to refresh, events and
 * requests to the host: each call goes, on the main thread, to the window that shows the page
 * (WindowView), to the stack of windows (WindowStack) or to the container (WebContainer), which asks
 * the Activity through its listener.
 */
class WindowApi {

    /**
     * The page this instance serves; every lookup of window, stack and frame starts from it.
     */
    private final WebViewHost webView;
    /**
     * Supplies the Android context for the container lookup and the runner that posts work to the
     * UI thread.
     */
    private final ApiModule module;

    WindowApi(WebViewHost webView, ApiModule module) {
        this.webView = webView;
        this.module = module;
    }

    private WindowView window() {
        return WindowView.of(webView);
    }

    private WindowStack pages() {
        return WindowStack.of(webView);
    }

    private WebContainer container() {
        return WebContainer.getInstance(module.context());
    }

    /**
     * The cast assumes the page's frame is a FrameContainer, and the pull to refresh calls depend
     * on it; any other frame type throws ClassCastException.
     */
    private FrameContainer frame() {
        return (FrameContainer) webView.getFrame();
    }

    /**
     * Returns before the action runs, so callers get null. Argument objects built inside the
     * lambdas are therefore parsed on the UI thread as well.
     */
    private ModuleResult ui(Runnable action) {
        module.runOnUiThread(action);
        return null;
    }

    // ---- windows ----

    ModuleResult openWin(UZModuleContext call) {
        return ui(() -> pages().openWin(new WindowParam(call.getJson(), webView)));
    }

    ModuleResult openTabLayout(UZModuleContext call) {
        // Tab and drawer layouts go through the same openWin as plain windows, and the argument's
        // type tells them apart.
        return ui(() -> pages().openWin(new TabLayoutInfo(call.getJson(), webView)));
    }

    ModuleResult openDrawerLayout(UZModuleContext call) {
        return ui(() -> pages().openWin(new DrawerParams(call.getJson(), webView)));
    }

    ModuleResult closeWin(UZModuleContext call) {
        return ui(() -> pages().closeWin(new WindowParam(call.getJson(), webView)));
    }

    ModuleResult closeToWin(UZModuleContext call) {
        return ui(() -> pages().closeToWin(new WindowParam(call.getJson(), webView)));
    }

    ModuleResult openToWin(UZModuleContext call) {
        return ui(() -> pages().openToWin(new WindowParam(call.getJson(), webView)));
    }

    ModuleResult setWinAttr(UZModuleContext call) {
        return ui(() -> window().setWinAttr(call));
    }

    ModuleResult execScript(UZModuleContext call) {
        return ui(() -> pages().execScript(call));
    }

    ModuleResult historyBack(UZModuleContext call) {
        // One method serves both directions: true goes back, false (historyForward) goes forward.
        return ui(() -> window().history(call, true));
    }

    ModuleResult historyForward(UZModuleContext call) {
        return ui(() -> window().history(call, false));
    }

    ModuleResult windows(UZModuleContext call) {
        // Not posted: the list is read on the calling thread and returned directly.
        return new ModuleResult(pages().windows());
    }

    ModuleResult frames(UZModuleContext call) {
        return new ModuleResult(window().frames());
    }

    // ---- frames and frame groups ----

    ModuleResult openFrame(UZModuleContext call) {
        return ui(() -> window().openFrame(call));
    }

    ModuleResult setFrameAttr(UZModuleContext call) {
        return ui(() -> window().setFrameAttr(call));
    }

    ModuleResult bringFrameToFront(UZModuleContext call) {
        return ui(() -> window().bringFrameToFront(call));
    }

    ModuleResult sendFrameToBack(UZModuleContext call) {
        return ui(() -> window().sendFrameToBack(call));
    }

    ModuleResult closeFrame(UZModuleContext call) {
        return ui(() -> window().closeFrame(call));
    }

    ModuleResult animation(UZModuleContext call) {
        return ui(() -> window().animation(new AnimationRequest(call.getJson(), webView)));
    }

    ModuleResult openFrameGroup(UZModuleContext call) {
        // openFrameGroup and setFrameGroupIndex also pass the web view; the other two group calls
        // pass only the parsed params.
        return ui(() -> window().openFrameGroup(webView, new FrameGroupParam(call)));
    }

    ModuleResult setFrameGroupAttr(UZModuleContext call) {
        return ui(() -> window().setFrameGroupAttr(new FrameGroupParam(call)));
    }

    ModuleResult setFrameGroupIndex(UZModuleContext call) {
        return ui(() -> window().setFrameGroupIndex(webView, new FrameGroupParam(call)));
    }

    ModuleResult closeFrameGroup(UZModuleContext call) {
        return ui(() -> window().closeFrameGroup(new FrameGroupParam(call)));
    }

    // ---- drawer (slid) layouts and tab layouts ----

    ModuleResult openDrawerPane(UZModuleContext call) {
        return ui(() -> pages().openDrawerPane(call));
    }

    ModuleResult closeDrawerPane(UZModuleContext call) {
        return ui(() -> pages().closeDrawerPane(call));
    }

    ModuleResult lockSlidPane(UZModuleContext call) {
        // lockSlidPane and unlockSlidPane share lockDrawerPane, with true to lock and false to
        // unlock.
        return ui(() -> pages().lockDrawerPane(call, true));
    }

    ModuleResult unlockSlidPane(UZModuleContext call) {
        return ui(() -> pages().lockDrawerPane(call, false));
    }

    /**
     * A change to the bars of the page's tab layout; action is the api id (113, 114, 115, 117).
     */
    ModuleResult barAction(int action, UZModuleContext call) {
        // The api id goes into ActionParam unchanged so that the window can tell which bar is
        // meant, for example 114 for the tab bar.
        return ui(() -> window().handleAction(new ActionParam(action, call.getJson(), webView)));
    }

    ModuleResult getNavBarAttr(UZModuleContext call) {
        // Read on the calling thread, then both sent to the call's success callback and returned.
        JSONObject attr = window().getNavBarAttr();
        call.success(attr, true);
        return new ModuleResult(attr);
    }

    // ---- pull to refresh ----

    ModuleResult setRefreshHeaderInfo(UZModuleContext call) {
        // The three refresh calls act on the frame that holds the page, not on its window.
        return ui(() -> frame().setRefreshHeader(call));
    }

    ModuleResult refreshHeaderLoading(UZModuleContext call) {
        return ui(() -> frame().refreshHeaderLoading());
    }

    ModuleResult refreshHeaderLoadDone(UZModuleContext call) {
        return ui(() -> frame().refreshHeaderLoadDone());
    }

    // ---- events ----

    ModuleResult addEventListener(UZModuleContext call) {
        return ui(() -> window().addEventListener(new EventParam(call.getJson(), webView)));
    }

    ModuleResult removeEventListener(UZModuleContext call) {
        return ui(() -> window().removeEventListener(new EventParam(call.getJson(), webView)));
    }

    /**
     * The event (name, extra) goes to the host's listeners and to every page that listens.
     */
    ModuleResult sendEvent(UZModuleContext call) {
        // The message names this page as sender and this call as listener before the container
        // dispatches it.
        return ui(() -> container().dispatchHtml5Event(webView, new EventParam(call.getJson(), webView).toMessage()));
    }

    // ---- requests to the host ----

    ModuleResult setFullScreen(UZModuleContext call) {
        // fullScreen defaults to false, so a call without it asks for normal screen; the second
        // argument is always false here.
        return ui(() -> container().requestFullScreen(call.optBoolean("fullScreen", false), false));
    }

    /**
     * style dark gives dark text, light light text; color the bar's colour.
     */
    ModuleResult setStatusBarStyle(UZModuleContext call) {
        // Text is dark unless style is exactly "light", so a missing or unknown style gives dark
        // text; a missing color passes null.
        return ui(() -> SystemBarHelper.setStyle(container().getContext(), !"light".equals(call.optString("style")),
                call.optString("color", null)));
    }

    ModuleResult setScreenOrientation(UZModuleContext call) {
        return ui(() -> container().requestOrientation(orientation(call.optString("orientation"))));
    }

    /**
     * Maps an orientation name to its ActivityInfo constant, for example "landscape_right" to
     * SCREEN_ORIENTATION_REVERSE_LANDSCAPE; any unknown name gives SCREEN_ORIENTATION_UNSPECIFIED.
     */
    private static int orientation(String name) {
        switch (name) {
            case "portrait_up":
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case "portrait_down":
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case "landscape_left":
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case "landscape_right":
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            case "auto_portrait":
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            case "auto_landscape":
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            case "auto":
                return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }

    ModuleResult setKeepScreenOn(UZModuleContext call) {
        // keepOn defaults to true, so a call without it keeps the screen on.
        return ui(() -> container().requestKeepScreenOn(call.optBoolean("keepOn", true)));
    }

    ModuleResult removeLaunchView(UZModuleContext call) {
        // Only the presence of an animation key counts, not its value, and the launch view params
        // are always new defaults; showLaunchView does the same.
        return ui(() -> container().requestRemoveLaunchView(call.has("animation"), new LaunchViewParams()));
    }

    ModuleResult showLaunchView(UZModuleContext call) {
        return ui(() -> container().requestShowLaunchView(call.has("animation"), new LaunchViewParams()));
    }

    ModuleResult rebootApp(UZModuleContext call) {
        return ui(() -> container().rebootApp(null));
    }

    ModuleResult requestFocus(UZModuleContext call) {
        return ui(() -> {
            // The page's frame takes focus first, then the container is told which view asked for
            // it.
            webView.getFrame().focusWebView();
            container().onRequestFocus((View) webView);
        });
    }

    ModuleResult closeWidget(UZModuleContext call) {
        return ui(() -> container().handleClose(null, true));
    }

    // ---- attributes ----

    Object winName() {
        return window().getWinName();
    }

    Object frameName() {
        // A frame with no name reports an empty string instead of null.
        return webView.getFrameName() != null ? webView.getFrameName() : "";
    }

    Object winWidth() {
        // The window's width is converted from pixels to dp, while winHeight returns
        // getContentHeight without conversion.
        return DensityUtils.pxToDp(window().getWidth());
    }

    Object winHeight() {
        return window().getContentHeight();
    }

    Object frameWidth() {
        // Frame sizes are the web view's own pixel size converted to dp; before Android lays the
        // view out they are zero.
        return DensityUtils.pxToDp(((View) webView).getWidth());
    }

    Object frameHeight() {
        return DensityUtils.pxToDp(((View) webView).getHeight());
    }

    Object pageParam() {
        // pageParam belongs to this frame, wgtParam to the stack's page entity and appParam to the
        // container's extra data.
        return webView.getFrame().getPageParam();
    }

    Object wgtParam() {
        return pages().getPageEntity().getPageParam();
    }

    Object appParam() {
        return container().getExtraData();
    }
}
