/*
 * Builds Drawables for WebView and page backgrounds from image URLs or color strings. loadDrawable
 * fetches an image limited to the screen size and wraps it in an ImageDrawable pinned to the top.
 * loadResourceDrawable turns a color string into a SolidDrawable. Both fall back to the default
 * SolidDrawable from getDefaultDrawable in some empty or failed cases.
 */
package com.uzmap.pkg.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;

import com.evdavex.core.graphics.Colors;
import com.evdavex.core.image.BitmapUtils;
import com.evdavex.core.image.ImageDrawable;
import com.evdavex.core.image.ImageLoader;
import com.evdavex.core.image.ImageRequest;
import com.evdavex.core.image.ImageResult;
import com.dorrobex.core.util.ColorUtil;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.extension.util.SdkVersion;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.DisplayInfo;

public final class DrawableLoader {
    
    /**
     * withSize only decides whether the app's Resources or null goes to ImageDrawable. An empty
     * URL yields the default drawable. A failed load yields the default on API 24 and later, and
     * null below that.
     */
    public static Drawable loadDrawable(String url, boolean withSize) {
        Drawable result = null;

        if (!StringUtil.isEmpty(url)) {
            final int screenWidth = DisplayInfo.get().width;
            final int screenHeight = DisplayInfo.get().height;

            int maxWidth = screenWidth;
            int maxHeight = screenHeight;

            // in landscape the longer side is used as the width
            if (DisplayInfo.isLandscape()) {
                // For example, a display reported as 1080 by 1920 while landscape gives a request
                // of 1920 wide and 1080 high.
                maxWidth = Math.max(screenWidth, screenHeight);
                maxHeight = Math.min(screenWidth, screenHeight);
            }

            final ImageRequest req = ImageRequest.create(url);
            req.width = maxWidth;
            req.height = maxHeight;
            // Caching is turned off for these full-screen requests, so each call loads the image
            // afresh.
            req.cacheable = false;


            final ImageResult rsp = ImageLoader.load(req);
            if (rsp != null) {
                Resources resources;

                if (withSize) {
                    resources = AppConfig.get().getContext().getResources();
                } else {
                    resources = null;
                }

                if (rsp.hasBitmap()) {
                    result = new ImageDrawable(resources, rsp.getBitmap());
                }

                // When the result has both a bitmap and data, this branch runs second, so the
                // bitmap decoded from the data replaces the ready bitmap.
                if (rsp.hasData()) {
                    Bitmap bitmap = BitmapUtils.decode(rsp.getData());
                    result = new ImageDrawable(resources, bitmap);
                }

                ((ImageDrawable) result).setGravity(Gravity.TOP);
            } else if (SdkVersion.level >= Build.VERSION_CODES.N) {
                // The default drawable is used for a failed load only from Android N (API 24) up.
                result = getDefaultDrawable(false);
            }
        } else {
            result = getDefaultDrawable(false);
        }

        return result;
    }

    /**
     * Only color strings produce a drawable. A non-empty string that is not a color returns null.
     * An empty string returns the unsized default.
     */
    public static Drawable loadResourceDrawable(String url, boolean withSize) {
        Drawable result = null;

        if (!StringUtil.isEmpty(url)) {
            if (ColorUtil.isColor(url)) {
                // The value 0 is passed as the fallback, so a parsed result of 0 cannot be told
                // apart from a failed parse. Either way it leads to the default drawable, sized
                // according to withSize.
                int color = ColorUtil.parseColor(url, 0);
                if (color == 0) {
                    result = getDefaultDrawable(withSize);
                } else {
                    result = new SolidDrawable(color);
                }
            }
        } else {
            result = getDefaultDrawable(false);
        }

        return result;
    }

    public static Drawable getDefaultDrawable(boolean withSize) {
        return SolidDrawable.createDefault(withSize);
    }

    /**
     * The empty color is a sentinel value from Colors. isEmptyColor compares against that same
     * constant.
     */
    public static int getEmptyColor() {
        return Colors.EMPTY;
    }

    public static boolean isEmptyColor(int color) {
        return color == Colors.EMPTY;
    }

    public static Drawable getColorDrawable(int color) {
        return new SolidDrawable(color);
    }
}
