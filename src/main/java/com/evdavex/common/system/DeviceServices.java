/*
 * Thin typed wrappers over Context.getSystemService, one per service, so callers skip the cast.
 * Each call asks the context again and nothing is kept between calls. The Wi-Fi manager is the one
 * service taken from the application context instead of the context passed in.
 */
package com.evdavex.common.system;

import android.content.ClipboardManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Typed access to the system services.
 */
public final class DeviceServices {

    private DeviceServices() {
    }

    public static TelephonyManager getTelephonyManager(Context context) {
        // A context or device that lacks the service gives null, so callers must check the result
        // of every getter here.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static WifiManager getWifiManager(Context context) {
        // Wi-Fi goes through the application context because a Wi-Fi manager obtained through an
        // Activity context can keep that Activity in memory.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static SensorManager getSensorManager(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static Vibrator getVibrator(Context context) {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
