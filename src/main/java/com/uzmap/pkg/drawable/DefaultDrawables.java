/*
 * Resolves the app's built-in drawables by resource name and loads them with a fallback. Each id
 * getter looks a name up through UZResourcesIDFinder. The drawable getters check the id with
 * isValidResourceId before loading it through getDrawable. On failure the pull-refresh arrow falls
 * back to a generated arrow and the splash background falls back to null.
 */
package com.uzmap.pkg.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.evdavex.core.widget.ArrowDrawable;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public final class DefaultDrawables {

	// the value must have non-zero package and type bytes
	public static boolean isValidResourceId(int resId) {
		// For example, 0x7F020001 has package byte 0x7F and type byte 0x02, so it passes. 0 fails
		// the package-byte test. 0xFFFFFFFF has non-zero bytes, so it is rejected by name.
		return resId != 0xFFFFFFFF && (resId & 0xFF000000) != 0 && (resId & 0x00FF0000) != 0;
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(Context context, int resID) {
		// From API 21 on, Context.getDrawable applies the context's theme. Older releases only
		// have the deprecated Resources.getDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return context.getDrawable(resID);
		}
		return context.getResources().getDrawable(resID);
	}

	public static int getSplashBgId() {
		return UZResourcesIDFinder.getResDrawableID("uz_splash_bg");
	}

	public static int getPullRefreshArrowId() {
		return UZResourcesIDFinder.getResDrawableID("uz_pull_down_refresh_arrow");
	}

	public static int getIconId() {
		return UZResourcesIDFinder.getResDrawableID("uz_icon");
	}

	/**
	 * Falls back to a generated arrow when the id fails isValidResourceId, for example an id of 0.
	 */
	public static Drawable getPullRefreshArrow(Context context) {
		int resId = getPullRefreshArrowId();
		return isValidResourceId(resId) ? getDrawable(context, resId) : ArrowDrawable.create();
	}

	public static Drawable getSplashBg(Context context) {
		int resID = getSplashBgId();
		// Unlike the arrow, the splash background has no generated fallback, so callers must
		// handle null.
		return isValidResourceId(resID) ? getDrawable(context, resID) : null;
	}
}
