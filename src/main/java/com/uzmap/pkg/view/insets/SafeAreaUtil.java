/*
 * Reads the decor view's root window insets and converts each side from pixels with
 * DensityUtils.pxToDp into a JSON object with top, left, bottom and right.
 */
package com.uzmap.pkg.view.insets;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

import com.dorrobex.engine.util.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The insets (in dp) that system bars and cutouts take from the activity's window, all 0 while
 * there is no window or before API 23.
 */
public final class SafeAreaUtil {

    private SafeAreaUtil() {
    }

    public static JSONObject getSafeArea(Activity activity) {
        int top = 0, left = 0, bottom = 0, right = 0;
        WindowInsets insets = null;
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getRootWindowInsets exists from API 23 on. It returns null while the decor view is
            // not attached to a window, which leaves every side at 0.
            insets = activity.getWindow().getDecorView().getRootWindowInsets();
        }
        if (insets != null) {
            top = insets.getSystemWindowInsetTop();
            left = insets.getSystemWindowInsetLeft();
            bottom = insets.getSystemWindowInsetBottom();
            right = insets.getSystemWindowInsetRight();
        }
        JSONObject area = new JSONObject();
        try {
            area.put("top", DensityUtils.pxToDp(top));
            area.put("left", DensityUtils.pxToDp(left));
            area.put("bottom", DensityUtils.pxToDp(bottom));
            area.put("right", DensityUtils.pxToDp(right));
        } catch (JSONException e) {
            // The error is only logged, so the returned object may lack some sides.
            e.printStackTrace();
        }
        return area;
    }
}
