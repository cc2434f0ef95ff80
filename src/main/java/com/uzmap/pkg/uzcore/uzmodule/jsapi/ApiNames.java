/*
 * Maps the numeric ids that page script passes for api methods and attributes to readable names.
 * ApiModule uses these names in log lines and as the method key of its permission check, so a name
 * here decides which rule applies to an id. Both tables are filled once in the static initializer
 * and are only read after that. Any id without an entry is reported as "unknown" rather than null,
 * so callers need no null check.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import android.util.SparseArray;

/**
 * 根据 api 的 index 获取方法或者属性的名称
 *
 *
 */
public class ApiNames {

    /**
     * SparseArray keys on a primitive int without boxing. Class initialization finishes before any
     * static method can run, so every reader sees both tables fully filled.
     */
    final static SparseArray<String> methodNames = new SparseArray<String>();
    final static SparseArray<String> attrNames = new SparseArray<String>();

    static {
        // Method ids start at 1, so id 0 has no method name and resolves to "unknown".
        methodNames.put(1, "toLauncher");
        methodNames.put(2, "installApp");
        methodNames.put(3, "openApp");
        methodNames.put(4, "openWidget");
        methodNames.put(5, "closeWidget");
        methodNames.put(6, "getFsWidgets");
        methodNames.put(7, "openWin");
        methodNames.put(8, "openSlidLayout");
        methodNames.put(9, "openSlidPane");
        methodNames.put(10, "closeSlidPane");
        methodNames.put(11, "setWinAttr");
        methodNames.put(12, "closeWin");
        methodNames.put(13, "closeToWin");
        // Key 126 is put here and again further down with the same value; SparseArray.put on an
        // existing key replaces the value, so the entry stays "openToWin".
        methodNames.put(126, "openToWin");
        methodNames.put(14, "execScript");
        methodNames.put(15, "openFrame");
        methodNames.put(16, "setFrameAttr");
        methodNames.put(17, "bringFrameToFront");
        methodNames.put(18, "sendFrameToBack");
        methodNames.put(19, "closeFrame");
        methodNames.put(20, "animation");
        methodNames.put(21, "openFrameGroup");
        methodNames.put(22, "setFrameGroupAttr");
        methodNames.put(23, "setFrameGroupIndex");
        methodNames.put(24, "closeFrameGroup");
        methodNames.put(25, "setRefreshHeaderInfo");
        methodNames.put(26, "refreshHeaderLoadDone");
        methodNames.put(27, "addEventListener");
        methodNames.put(28, "removeEventListener");
        methodNames.put(29, "refreshHeaderLoading");
        methodNames.put(30, "log");
        methodNames.put(31, "alert");
        methodNames.put(32, "confirm");
        methodNames.put(33, "prompt");
        methodNames.put(34, "showProgress");
        methodNames.put(35, "hideProgress");
        methodNames.put(36, "setPrefs");
        methodNames.put(37, "getPrefs");
        methodNames.put(38, "removePrefs");
        methodNames.put(39, "loadSecureValue");
        methodNames.put(40, "getPicture");
        methodNames.put(41, "ajax");
        methodNames.put(42, "cancelAjax");
        methodNames.put(43, "call");
        methodNames.put(44, "sms");
        methodNames.put(45, "mail");
        methodNames.put(46, "readFile");
        methodNames.put(47, "writeFile");
        methodNames.put(48, "startRecord");
        methodNames.put(49, "stopRecord");
        methodNames.put(50, "startPlay");
        methodNames.put(51, "stopPlay");
        methodNames.put(52, "startLocation");
        methodNames.put(53, "stopLocation");
        methodNames.put(54, "getLocation");
        methodNames.put(55, "startSensor");
        methodNames.put(56, "stopSensor");
        methodNames.put(57, "setStatusBarStyle");
        methodNames.put(58, "setFullScreen");
        methodNames.put(59, "openContacts");
        methodNames.put(60, "openVideo");
        methodNames.put(61, "removeLaunchView");
        methodNames.put(62, "openPicker");
        methodNames.put(63, "download");
        methodNames.put(64, "cancelDownload");
        methodNames.put(65, "actionSheet");
        methodNames.put(66, "clearCache");
        methodNames.put(67, "toast");
        methodNames.put(68, "showFloatBox");
        // The WiFi ids 133 to 136 sit out of numeric order among the lower ids. Ids 128 to 132
        // have no entry, so a call with one of them is logged and permission-checked as "unknown".
        methodNames.put(133, "startWiFiService");
        methodNames.put(134, "stopWiFiService");
        methodNames.put(135, "showWiFiFloatBox");
        methodNames.put(136, "showWiFiInput");
        methodNames.put(69, "notification");
        methodNames.put(70, "cancelNotification");
        methodNames.put(71, "setScreenOrientation");
        methodNames.put(72, "lockSlidPane");
        methodNames.put(73, "unlockSlidPane");
        methodNames.put(74, "setKeepScreenOn");
        methodNames.put(75, "historyBack");
        methodNames.put(76, "historyForward");
        methodNames.put(77, "sendEvent");
        methodNames.put(78, "appInstalled");
        methodNames.put(79, "requestFocus");
        methodNames.put(80, "onTvPeak");
        methodNames.put(81, "setTvFocusElement");
        methodNames.put(82, "pageDown");
        methodNames.put(83, "pageUp");
        methodNames.put(84, "imageCache");
        methodNames.put(85, "pageScrollBy");
        methodNames.put(86, "pageScrollTo");
        methodNames.put(87, "saveMediaToAlbum");
        methodNames.put(88, "setScreenSecure");
        methodNames.put(89, "setAppIconBadge");
        methodNames.put(90, "getCacheSize");
        methodNames.put(91, "getFreeDiskSpace");
        methodNames.put(92, "accessNative");
        methodNames.put(93, "unInstallApp");
        methodNames.put(94, "openDrawerLayout");
        methodNames.put(95, "openDrawerPane");
        methodNames.put(96, "closeDrawerPane");
        methodNames.put(97, "setCustomRefreshHeaderInfo");
        methodNames.put(98, "setFrameClient");
        methodNames.put(99, "rebootApp");
        methodNames.put(100, "getPhoneNumber");
        methodNames.put(101, "getTotalSpace");
        methodNames.put(102, "loadData");
        methodNames.put(103, "showLaunchView");
        methodNames.put(104, "setBlurEffect");
        methodNames.put(105, "hasPermission");
        methodNames.put(106, "requestPermission");
        methodNames.put(107, "applyCertificates");
        methodNames.put(108, "setGlobalData");
        methodNames.put(109, "getGlobalData");
        methodNames.put(110, "windows");
        methodNames.put(111, "frames");
        methodNames.put(112, "openTabLayout");
        methodNames.put(113, "setTabLayoutAttr");
        methodNames.put(114, "setTabBarAttr");
        methodNames.put(115, "setTabBarItemAttr");
        methodNames.put(116, "setMenuItems");
        methodNames.put(117, "setNavBarAttr");
        methodNames.put(118, "setInterfaceStyle");
        methodNames.put(119, "getInterfaceStyle");
        methodNames.put(120, "setFocus");
        methodNames.put(121, "screenCapture");
        methodNames.put(122, "invokeApi");
        methodNames.put(123, "invokeApiSync");
        methodNames.put(124, "pausePlay");
        methodNames.put(125, "getNavBarAttr");
        methodNames.put(126, "openToWin");
        methodNames.put(127, "setCookie");

        // Attribute ids start at 0 and skip 5, so attrName(5) returns "unknown". Every attribute
        // read is permission-checked under "attribute" no matter which name it maps to.
        attrNames.put(0, "version");
        attrNames.put(1, "systemType");
        attrNames.put(2, "systemVersion");
        attrNames.put(3, "deviceId");
        attrNames.put(4, "deviceModel");
        attrNames.put(6, "connectionType");
        attrNames.put(7, "wgtParam");
        attrNames.put(8, "pageParam");
        attrNames.put(9, "appParam");
        attrNames.put(10, "wgtRootDir");
        attrNames.put(11, "winName");
        attrNames.put(12, "frameName");
        attrNames.put(13, "winWidth");
        attrNames.put(14, "winHeight");
        attrNames.put(15, "frameWidth");
        attrNames.put(16, "frameHeight");
        attrNames.put(17, "appId");
        attrNames.put(18, "appName");
        attrNames.put(19, "wgtLoaderDir");
        attrNames.put(20, "appVersion");
        attrNames.put(21, "screenWidth");
        attrNames.put(22, "screenHeight");
        attrNames.put(23, "fsDir");
        attrNames.put(24, "cacheDir");
        attrNames.put(25, "operator");
        attrNames.put(26, "deviceToken");
        attrNames.put(27, "fingerprint");
        attrNames.put(28, "statusBarAppearance");
        attrNames.put(29, "debug");
        attrNames.put(30, "boxDir");
        attrNames.put(31, "channel");
        attrNames.put(32, "jailbreak");
        attrNames.put(33, "uiMode");
        attrNames.put(34, "safeArea");
        attrNames.put(35, "isRecoveryMode");
        attrNames.put(36, "platform");
        attrNames.put(37, "language");
    }

    public static String methodName(int id) {
        // SparseArray.get returns null for a missing key. For example, methodName(65) gives
        // "actionSheet", while methodName(200) gives "unknown".
        String name = methodNames.get(id);
        return name != null ? name : "unknown";
    }

    public static String attrName(int id) {
        // The same fallback applies here: attrName(37) gives "language", and any id above 37 gives
        // "unknown".
        String name = attrNames.get(id);
        return name != null ? name : "unknown";
    }
}
