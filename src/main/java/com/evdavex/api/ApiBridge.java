/*
 * Builds a JavaScript snippet that defines one function on api for each name in NAMES when it runs
 * in the page. Each function defaults its options to {}, sets apiMethodName, and sends the
 * options, plus the callback if one is given, through g.G with code 122, or 123 for a name ending
 * in Sync. The result is passed through $b. The snippet expects api, g, $e and $b to exist already
 * in the page.
 */
package com.evdavex.api;

/**
 * The page side of ApiDispatcher: api.name(arg, callback) for each name that its modules take,
 * sent as invokeApi (122) with apiMethodName in arg, or as invokeApiSync (123) for a name ending
 * in Sync, whose answer it returns.
 */
public final class ApiBridge {

    /**
     * Comma-separated with no spaces, because the script splits on "," and each exact piece
     * becomes apiMethodName and the property name on api.
     */
    private static final String NAMES = "request,uploadFile,downloadFile,loadFontFace,createTCPSocket,"
            + "createUDPSocket,connectSocket,navigateTo,redirectTo,navigateBack,switchTab,reLaunch,"
            + "showToast,hideToast,showLoading,hideLoading,showModal,showActionSheet,setNavigationBarTitle,"
            + "setNavigationBarColor,showNavigationBarLoading,hideNavigationBarLoading,setTabBarItem,"
            + "setTabBarStyle,hideTabBar,showTabBar,setTabBarBadge,removeTabBarBadge,showTabBarRedDot,"
            + "hideTabBarRedDot,setBackgroundColor,setBackgroundTextStyle,onWindowResize,offWindowResize,"
            + "getSystemInfo,getSystemInfoSync,getAppBaseInfo,getDeviceInfo,getSystemInfoAsync,"
            + "getSystemSetting,getAppAuthorizeSetting,openAppAuthorizeSetting,getWindowInfo,"
            + "openSystemBluetoothSetting,getStorage,setStorage,removeStorage,clearStorage,getStorageSync,"
            + "setStorageSync,removeStorageSync,clearStorageSync,getStorageInfo,getStorageInfoSync,"
            + "checkIsOpenAccessibility,getScreenRecordingState,setVisualEffectOnCapture,getBatteryInfo,"
            + "getBatteryInfoSync,setClipboardData,getClipboardData,vibrateShort,vibrateLong,addPhoneContact,"
            + "hideKeyboard,getScreenBrightness,setScreenBrightness,getSelectedTextRange";

    private ApiBridge() {
    }

    public static String script() {
        // The inner function captures n per iteration; with var alone every function would see the
        // last name.
        return "var $n='" + NAMES + "'.split(',');"
                + "for(var i=0;i<$n.length;i++){(function(n){api[n]=function(o,cb){o=o||{};o.apiMethodName=n;"
                + "return $b(g.G(/Sync$/.test(n)?123:122,$e(cb?[o,cb]:[o])));};})($n[i]);}";
    }
}
