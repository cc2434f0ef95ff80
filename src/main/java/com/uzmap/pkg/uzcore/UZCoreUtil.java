/*
 * Stateless static helpers used across the engine. The only chain among them is parseCssPixel
 * passing its number to dipToPix, which scales by the system display density.
 */
package com.uzmap.pkg.uzcore;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorrobex.core.util.ColorUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small helpers of the engine: process and context keys, and CSS values.
 */
public class UZCoreUtil {

    /**
     * The version of this engine.
     */
    public static String getUzVersion() {
        return "1.0";
    }

    /**
     * The app's version name, or "" when the package manager has none.
     */
    public static String getAppVersion(Context context) {
        try {
            // Any failure, such as a missing package entry, gives ""; the result can still be null
            // when the package declares no version name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A key that stays the same for one Context object; null gives the key of the general list.
     */
    public static String activityToStr(Context context) {
        if (context == null) {
            return "general";
        }
        // The identity hash gives two instances of the same class different keys, such as
        // "com.app.MainActivity@1a2b3c", while one instance always gets the same key.
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }

    public static boolean isMainProcess(Context context) {
        String name = null;
        // From Android P the process name is read directly; before that, the running processes are
        // scanned for this process's pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == android.os.Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        // If no name is found, the process is taken to be the main one.
        return name == null || name.equals(context.getPackageName());
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so the view must be attached; a null view or
        // missing service does nothing.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Writes the text as UTF-8; false when the file cannot be written.
     */
    public static boolean writeString(String path, String data, boolean append) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path, append);
            out.write(data.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            // Any failure to open or write gives false; the finally block closes the stream in
            // every case and ignores a failure to close.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static int dipToPix(int dip) {
        // Rounds to the nearest pixel: 30dp at density 2.75 is 82.5, plus 0.5 and truncated, which
        // gives 83.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A CSS colour as ColorUtil parses it; anything else is transparent.
     */
    public static int parseCssColor(String color) {
        return ColorUtil.parseColor(color, Color.TRANSPARENT);
    }

    /**
     * A CSS length in dip ("12", "12px") as pixels; "auto" fills the parent.
     */
    public static int parseCssPixel(String value) {
        // Null also fills the parent; "auto" must match exactly, so "AUTO" falls through to
        // parsing and gives 0.
        if (value == null || "auto".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        String v = value.trim();
        if (v.endsWith("px")) {
            v = v.substring(0, v.length() - 2);
        }
        try {
            // The float is truncated to whole dip before scaling, so "12.9px" becomes 12dp, or
            // 24px at density 2; unparsable text gives 0.
            return dipToPix((int) Float.parseFloat(v));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
