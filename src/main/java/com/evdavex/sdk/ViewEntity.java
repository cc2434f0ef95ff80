/*
 * Wraps module call arguments behind typed opt accessors that return the fallback when no
 * arguments were given. Two keys are special. For url, the public url field is preferred over the
 * argument. For navShow, the value is derived from other flags when it is absent. The public url,
 * delta and silent fields appear in toString only when there are no arguments.
 */
package com.evdavex.sdk;

import com.uzmap.pkg.uzcore.uzmodule.ModuleArgs;

public class ViewEntity {
    private ModuleArgs mArgs;

    public ViewEntity() {
    }

    public ViewEntity(ModuleArgs args) {
        mArgs = args;
    }

    public final String optString(String key) {
        return optString(key, null);
    }

    public final String optString(String key, String fallback) {
        if (mArgs == null) {
            return fallback;
        }

        // A non-null url field overrides the argument. Otherwise the value comes from getUrl
        // rather than optString, so the fallback is ignored for this key.
        if (KEY_URL.equals(key)) {
            if (url != null) {
                return url;
            }
            return mArgs.getUrl();
        }
        return mArgs.optString(key, fallback);
    }

    public final int optInt(String key) {
        return optInt(key, 0);
    }

    public final int optInt(String key, int fallback) {
        if (mArgs == null) {
            return fallback;
        }

        // An explicit navShow wins. Otherwise the value starts from the fallback and is inverted
        // by hideNavigationBar when present, and it is then forced to 0 unless navigateToOpen is
        // true. Example: fallback 1, hideNavigationBar false and navigateToOpen absent gives 0.
        if (KEY_NAV_SHOW.equals(key)) {
            if (has(KEY_NAV_SHOW)) {
                return mArgs.optInt(KEY_NAV_SHOW, 0);
            }
            boolean navShow = fallback != 0;
            if (has("hideNavigationBar")) {
                boolean hideBar = optBoolean("hideNavigationBar");
                navShow = !hideBar;
            }

            boolean navigateToOpen = optBoolean("navigateToOpen");
            if (!navigateToOpen) {
                navShow = false;
            }

            return navShow ? 1 : 0;
        }
        return mArgs.optInt(key, fallback);
    }

    public final double optDouble(String key) {
        return optDouble(key, Double.NaN);
    }

    public final double optDouble(String key, double fallback) {
        return mArgs != null ? mArgs.optDouble(key, fallback) : fallback;
    }

    public final long optLong(String key) {
        return optLong(key, 0);
    }

    public final long optLong(String key, long fallback) {
        return mArgs != null ? mArgs.optLong(key, fallback) : fallback;
    }

    public final boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public final boolean optBoolean(String key, boolean fallback) {
        return mArgs != null ? mArgs.optBoolean(key, fallback) : fallback;
    }

    public final boolean has(String key) {
        return mArgs != null ? mArgs.has(key) : false;
    }

    public final Object opt(String key) {
        return mArgs != null ? mArgs.opt(key) : null;
    }

    /**
     * Returns the raw arguments object, or an empty string when there are none.
     */
    public final Object optAll() {
        return mArgs != null ? mArgs : "";
    }

    public static final String KEY_URL = "url";
    public String url;
    public int delta;
    public boolean silent;

    @Override
    public String toString() {
        // When arguments exist, they are printed instead of the fields.
        return mArgs != null ? mArgs.toString() : "{" +
                "url=" + url +
                ", delta=" + delta +
                ", silent=" + silent +
                '}';
    }

    public static final String KEY_NAV_SHOW = "navShow";
}
