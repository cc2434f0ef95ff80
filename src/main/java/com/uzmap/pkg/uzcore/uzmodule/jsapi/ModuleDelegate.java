/*
 * Dispatches a page's numbered method and attribute calls for ApiModule. The constructor fills two
 * id-keyed tables and splits the handlers among this class, DialogApi, DeviceApi and WindowApi,
 * which share the page's host and the module. Calls by name are first mapped to ids through
 * ApiNames. A handler either answers synchronously through its returned ModuleResult, or returns
 * null and answers later through the call's callback, usually after moving to the main thread.
 * clean() closes the progress dialog and releases the device state when the page goes.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.util.SparseArray;
import android.widget.Toast;

import com.evdavex.LanguageUtil;
import com.evdavex.api.ApiDispatcher;
import com.evdavex.api.ModuleCall;
import com.evdavex.device2.DeviceInfo;
import com.evdavex.device2.NetworkType;
import com.evdavex.dialog.DialogUtils;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.DisplayInfo;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.view.insets.SafeAreaUtil;
import com.uzmap.pkg.wifidebug.DebugFloatButton;

import java.util.function.Consumer;

import org.json.JSONObject;

/**
 * The work behind ApiModule: each api method id of ApiNames goes to its route, each attribute id
 * to its getter. A route or an attribute is one line in the constructor:
 * routes.put(id, this::handler) with a handler that takes the call's UZModuleContext and returns
 * its sync answer or null; attrs.put(id, () -> value). Ids without one answer null (methods) or
 * "" (attributes).
 */
class ModuleDelegate {

    interface Route {
        ModuleResult run(UZModuleContext call);
    }

    interface Attr {
        Object get();
    }

    /**
     * A later put for the same id replaces the earlier handler.
     */
    private final SparseArray<Route> routes = new SparseArray<Route>();
    private final SparseArray<Attr> attrs = new SparseArray<Attr>();
    private final WebViewHost webView;
    private final ApiModule module;
    private ApiDispatcher dispatcher;
    private ProgressDialog progress;
    private final DialogApi dialogs;
    private final DeviceApi device;
    private final WindowApi windows;

    ModuleDelegate(UZWebView webView, ApiModule module) {
        this.webView = (WebViewHost) webView;
        this.module = module;
        // Progress, toast, remote-api and Wi-Fi debugging routes are handled in this class; the
        // routes below go to the helper objects.
        routes.put(34, this::showProgress);
        routes.put(35, this::hideProgress);
        routes.put(67, this::toast);
        routes.put(122, this::invokeApi);
        // Takes the same JSON as 122 but is answered synchronously by the dispatcher on the
        // calling thread.
        routes.put(123, call -> dispatcher().invokeSync(new ModuleCall(call.getJson(), webView)));
        // The Wi-Fi debugging routes all act on the activity's floating button; starting a session
        // also passes the call on to the button.
        routes.put(133, call -> wifiDebug(button -> button.startDebugSession(call, module.getWidgetInfo().id)));
        routes.put(134, call -> wifiDebug(button -> {
            button.disconnectWifi();
            button.refreshIcon(false);
        }));
        routes.put(135, call -> wifiDebug(button -> {
            button.setAppId(module.getWidgetInfo().id);
            button.show();
        }));
        routes.put(136, call -> wifiDebug(button -> {
            button.setAppId(module.getWidgetInfo().id);
            button.showDeviceChooser();
        }));
        // The helpers are built before their routes are registered, because a method reference
        // binds its object when it is created and a null one would throw.
        dialogs = new DialogApi(module);
        device = new DeviceApi(this.webView, module);
        routes.put(31, dialogs::alert);
        routes.put(32, dialogs::confirm);
        routes.put(33, dialogs::prompt);
        routes.put(65, dialogs::actionSheet);
        routes.put(36, device::setPrefs);
        routes.put(37, device::getPrefs);
        routes.put(38, device::removePrefs);
        routes.put(108, device::setGlobalData);
        routes.put(109, device::getGlobalData);
        routes.put(44, device::sms);
        routes.put(100, device::getPhoneNumber);
        routes.put(90, device::getCacheSize);
        routes.put(91, device::getFreeDiskSpace);
        routes.put(101, device::getTotalSpace);
        routes.put(105, device::hasPermission);
        routes.put(106, device::requestPermission);
        routes.put(50, device::startPlay);
        routes.put(51, device::stopPlay);
        routes.put(124, device::pausePlay);
        routes.put(63, device::download);
        routes.put(64, device::cancelDownload);
        windows = new WindowApi(this.webView, module);
        routes.put(5, windows::closeWidget);
        routes.put(7, windows::openWin);
        routes.put(8, windows::openDrawerLayout);
        routes.put(9, windows::openDrawerPane);
        routes.put(10, windows::closeDrawerPane);
        routes.put(11, windows::setWinAttr);
        routes.put(12, windows::closeWin);
        routes.put(13, windows::closeToWin);
        routes.put(126, windows::openToWin);
        routes.put(14, windows::execScript);
        routes.put(15, windows::openFrame);
        routes.put(16, windows::setFrameAttr);
        routes.put(17, windows::bringFrameToFront);
        routes.put(18, windows::sendFrameToBack);
        routes.put(19, windows::closeFrame);
        routes.put(20, windows::animation);
        routes.put(21, windows::openFrameGroup);
        routes.put(22, windows::setFrameGroupAttr);
        routes.put(23, windows::setFrameGroupIndex);
        routes.put(24, windows::closeFrameGroup);
        routes.put(25, windows::setRefreshHeaderInfo);
        // Two ids share one handler here, as 94 to 96 share those of 8 to 10.
        routes.put(97, windows::setRefreshHeaderInfo);
        routes.put(26, windows::refreshHeaderLoadDone);
        routes.put(29, windows::refreshHeaderLoading);
        // Both ids go through this class's listen(call, on), which hands the call to WindowApi.
        routes.put(27, call -> listen(call, true));
        routes.put(28, call -> listen(call, false));
        routes.put(77, windows::sendEvent);
        routes.put(57, windows::setStatusBarStyle);
        routes.put(58, windows::setFullScreen);
        routes.put(61, windows::removeLaunchView);
        routes.put(103, windows::showLaunchView);
        routes.put(71, windows::setScreenOrientation);
        routes.put(72, windows::lockSlidPane);
        routes.put(73, windows::unlockSlidPane);
        routes.put(74, windows::setKeepScreenOn);
        routes.put(75, windows::historyBack);
        routes.put(76, windows::historyForward);
        routes.put(79, windows::requestFocus);
        routes.put(94, windows::openDrawerLayout);
        routes.put(95, windows::openDrawerPane);
        routes.put(96, windows::closeDrawerPane);
        routes.put(99, windows::rebootApp);
        routes.put(110, windows::windows);
        routes.put(111, windows::frames);
        routes.put(112, windows::openTabLayout);
        // barAction takes the id itself to tell its four actions apart.
        routes.put(113, call -> windows.barAction(113, call));
        routes.put(114, call -> windows.barAction(114, call));
        routes.put(115, call -> windows.barAction(115, call));
        routes.put(117, call -> windows.barAction(117, call));
        routes.put(125, windows::getNavBarAttr);
        // Attribute ids are a separate space from method ids: attribute 7 has nothing to do with
        // route 7.
        attrs.put(7, windows::wgtParam);
        attrs.put(8, windows::pageParam);
        attrs.put(9, windows::appParam);
        attrs.put(11, windows::winName);
        attrs.put(12, windows::frameName);
        attrs.put(13, windows::winWidth);
        attrs.put(14, windows::winHeight);
        attrs.put(15, windows::frameWidth);
        attrs.put(16, windows::frameHeight);
        // Values such as network type and safe area are computed on every read, so they reflect
        // the moment of the call.
        attrs.put(0, UZCoreUtil::getUzVersion);
        attrs.put(1, () -> "android");
        attrs.put(2, () -> Build.VERSION.RELEASE);
        attrs.put(3, () -> DeviceInfo.getDeviceId(module.context()));
        attrs.put(4, () -> Build.MODEL);
        attrs.put(6, () -> NetworkType.detectNetworkType().getLabel());
        attrs.put(10, device::wgtRootDir);
        attrs.put(17, device::appId);
        attrs.put(18, () -> AppConfig.getInstance().getWidget().optString("name"));
        attrs.put(20, () -> UZCoreUtil.getAppVersion(module.context()));
        attrs.put(21, () -> DisplayInfo.get().width);
        attrs.put(22, () -> DisplayInfo.get().height);
        attrs.put(23, device::fsDir);
        attrs.put(24, device::cacheDir);
        attrs.put(25, NetworkType::getCarrierName);
        attrs.put(29, () -> module.getWidgetInfo().debug);
        attrs.put(34, () -> SafeAreaUtil.getSafeArea(module.activity()));
        attrs.put(36, () -> "android");
        attrs.put(37, LanguageUtil::getLanguage);
    }

    ModuleResult invokeMethod(int id, String json) {
        // Each call gets a fresh context bound to this page's web view.
        return execute(id, new UZModuleContext(json, webView));
    }

    ModuleResult execute(int id, UZModuleContext call) {
        Route route = routes.get(id);
        return route != null ? route.run(call) : null;
    }

    String getAttribute(int id) {
        Attr attr = attrs.get(id);
        // The value is wrapped in a ModuleResult and quoted by it; an id with no getter gives ""
        // unquoted.
        return attr != null ? new ModuleResult(attr.get()).quote() : "";
    }

    /**
     * The generic forms name the method or attribute: {"name":...}.
     */
    String getAttr(String json) {
        // An unknown name gives id -1, which neither table holds, so it is answered like a missing
        // id.
        return getAttribute(idOf(ApiNames.attrNames, nameOf(json)));
    }

    ModuleResult callMethod(String json, String args) {
        return invokeMethod(idOf(ApiNames.methodNames, nameOf(json)), args);
    }

    static String nameOf(String json) {
        try {
            // Text that is not a JSON object is taken as the name itself, such as "openWin"; an
            // object without a name gives "".
            return new JSONObject(json).optString("name");
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * Linear search over the name table; the first entry with an equal name wins.
     */
    private static int idOf(SparseArray<String> names, String name) {
        for (int i = 0; i < names.size(); i++) {
            if (names.valueAt(i).equals(name)) {
                return names.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * Plugin modules are the host's: it answers callModule(name, null, null) with the module's
     * method names, and callModule(name, method, call) with a method's result.
     */
    String require(String name) {
        Object methods = webView.callModule(name, null, null);
        // A null answer from the host passes through as null; anything else is sent as its text.
        return methods != null ? methods.toString() : null;
    }

    Object execPlugin(String plugin, String method, UZModuleContext call) {
        return webView.callModule(plugin, method, call);
    }

    /**
     * No route here starts an activity.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    void listen(String name, boolean on) {
        device.listen(name, on);
    }

    void clean() {
        // The progress dialog is dismissed through the main thread, while the device release runs
        // at once, so it may finish before the dialog closes.
        hideProgress(null);
        device.release();
    }

    /**
     * Fires evt in the page, on this thread when inThread, else on the main thread.
     */
    void dispatchEvent(boolean inThread, final String evt) {
        Runnable fire = () -> webView.fireEvent(evt, null);
        // inThread lets a caller that is already on the right thread fire at once instead of
        // posting.
        if (inThread) {
            fire.run();
        } else {
            module.runOnUiThread(fire);
        }
    }

    /**
     * The page listens for an event, or stops: the window fires it in the page, and the device's
     * own events start their source as the page's web view takes the listener (listen(name, on)).
     */
    private ModuleResult listen(UZModuleContext call, boolean on) {
        return on ? windows.addEventListener(call) : windows.removeEventListener(call);
    }

    /**
     * Synchronized so that routes 122 and 123 arriving on different threads share one dispatcher,
     * made on first use with the page's frame.
     */
    private synchronized ApiDispatcher dispatcher() {
        if (dispatcher == null) {
            dispatcher = new ApiDispatcher(module, webView.getFrame());
        }
        return dispatcher;
    }

    /**
     * The modules show dialogs and touch views, so the call runs on the main thread and answers
     * through its callback.
     */
    private ModuleResult invokeApi(UZModuleContext call) {
        // The ModuleCall is built on the calling thread, before the move to the main thread.
        ModuleCall apiCall = new ModuleCall(call.getJson(), webView);
        module.runOnUiThread(() -> dispatcher().dispatch(apiCall));
        return null;
    }

    /**
     * The Wi-Fi debugging button of the page's Activity does the work, on the main thread; the
     * page hears of the connection through its callback.
     */
    private ModuleResult wifiDebug(Consumer<DebugFloatButton> action) {
        module.runOnUiThread(() -> action.accept(DebugFloatButton.getInstance(module.activity())));
        return null;
    }

    private ModuleResult toast(UZModuleContext call) {
        // Durations above 2000 ms get the long toast, and 2000 or less, or none, the short one;
        // 3000 gives LENGTH_LONG.
        module.runOnUiThread(() -> DialogUtils.showToast(module.context(), call.optString("msg"),
                call.optInt("duration", 2000) > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT));
        return EmptyResult.getEmpty();
    }

    private ModuleResult showProgress(UZModuleContext call) {
        module.runOnUiThread(() -> {
            // This runs on the main thread, so hideProgress dismisses at once and only one dialog
            // is ever tracked; modal, the default, makes the new one not cancelable.
            hideProgress(null);
            progress = ProgressDialog.show(module.context(), call.optString("title", null),
                    call.optString("text", null), true, !call.optBoolean("modal", true));
        });
        // Answers with EmptyResult's empty value rather than null.
        return EmptyResult.getEmpty();
    }

    private ModuleResult hideProgress(UZModuleContext call) {
        module.runOnUiThread(() -> {
            // The field is read and cleared only on the main thread, where showProgress also sets
            // it.
            if (progress != null) {
                progress.dismiss();
                progress = null;
            }
        });
        return EmptyResult.getEmpty();
    }
}
