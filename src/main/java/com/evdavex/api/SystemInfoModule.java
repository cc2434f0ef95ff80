/*
 * Answers system info calls with one JSON object describing the device, screen, app and platform.
 * Only getSystemInfo and getSystemInfoSync are handled; the other claimed names return null and
 * send no callback. Both handled names rebuild the object on each call from the current display
 * and build values.
 */
package com.evdavex.api;

import android.os.Build;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.LanguageUtil;
import com.uzmap.pkg.extension.util.StatusBarUtil;
import com.uzmap.pkg.uzcore.DisplayInfo;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiModule;
import com.uzmap.pkg.view.insets.SafeAreaUtil;

import org.json.JSONObject;

public class SystemInfoModule extends ModuleBase {
    public SystemInfoModule(ApiModule module) {
        super(module);
    }

    @Override
    public boolean supports(String method) {
        return "getSystemInfo".equals(method)
            || "getSystemInfoSync".equals(method)
            || "getAppBaseInfo".equals(method)
            || "getDeviceInfo".equals(method)
            || "getSystemInfoAsync".equals(method)
            || "getSystemSetting".equals(method)
            || "getAppAuthorizeSetting".equals(method)
            || "openAppAuthorizeSetting".equals(method)
            || "getWindowInfo".equals(method)
            || "openSystemBluetoothSetting".equals(method);
    }

    @Override
    public ModuleResult invoke(String method, ModuleCall call, boolean sync) {
        switch (method) {
            case "getSystemInfo":
                JSONObject info = buildSystemInfo();
                // The success callback fires even in sync mode, and sync mode also returns the
                // same object.
                call.success(info);
                return sync ? new ModuleResult(info) : null;
            case "getSystemInfoSync":
                // Returns the object without any callback.
                return new ModuleResult(buildSystemInfo());
            default:
                return null;
        }
    }

    private JSONObject buildSystemInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("brand", Build.BRAND);
            data.put("model", Build.MODEL);
            data.put("pixelRatio", DensityUtils.density);
            // Window size is reported as the full screen size, with both values converted from
            // pixels by DensityUtils.pxToDp.
            int screenWidth = DensityUtils.pxToDp(DisplayInfo.get().width);
            int screenHeight = DensityUtils.pxToDp(DisplayInfo.get().height);
            data.put("screenWidth", screenWidth);
            data.put("screenHeight", screenHeight);
            data.put("windowWidth", screenWidth);
            data.put("windowHeight", screenHeight);
            // The status bar height is read in pixels and converted the same way before it is
            // stored.
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(null);
            data.put("statusBarHeight", DensityUtils.pxToDp(statusBarHeight));
            data.put("language", LanguageUtil.getLanguage());
            data.put("version", UZCoreUtil.getAppVersion(getContext()));
            // Adds a prefix to the release string, so a release of 13 gives "android 13".
            data.put("system", "android " + Build.VERSION.RELEASE);
            data.put("platform", "android");
            data.put("SDKVersion", UZCoreUtil.getUzVersion());
            data.put("safeArea", SafeAreaUtil.getSafeArea(module.activity()));
            data.put("enableDebug", module.getWidgetInfo().debug);
            data.put("deviceOrientation", DisplayInfo.isLandscape() ? "landscape" : "portrait");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
