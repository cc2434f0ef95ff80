/*
 * Static helpers around Android drawables. isInvalid decides whether a drawable has a usable size,
 * and toBitmap relies on it before it rasterises anything. applyGravity changes only bitmap
 * drawables, and getErrorDrawable builds a new placeholder on every call, so callers may change it
 * freely.
 */
package com.evdavex.common.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.dorrobex.engine.util.DensityUtils;

/**
 * Drawable helpers for image views.
 */
public final class DrawableUtils {

    private DrawableUtils() {
    }

    /** A drawable without a real size (null, or no intrinsic width or height) shows no image. */
    public static boolean isInvalid(Drawable drawable) {
        // Drawable's default intrinsic size is -1, so a drawable that keeps that default, such as
        // a plain ColorDrawable, counts as invalid here even though it can draw.
        return drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0;
    }

    /** Sets the gravity of a bitmap drawable; other drawables are left as they are. */
    public static void applyGravity(Drawable drawable, int gravity) {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).setGravity(gravity);
        }
    }

    /** The drawable's bitmap, drawn at its intrinsic size if needed; null when it has no size. */
    public static Bitmap toBitmap(Drawable drawable) {
        // A bitmap drawable hands back its own bitmap before any size check, so an empty
        // BitmapDrawable yields whatever bitmap it holds, null included.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        if (isInvalid(drawable)) {
            return null;
        }
        // Any other drawable is drawn once into a new ARGB_8888 bitmap of its intrinsic size; a 48
        // x 48 px drawable costs 48*48*4 = 9216 bytes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable itself, so after this call its bounds stay at its
        // intrinsic size for every other user of it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /** The placeholder shown for an image that failed to load: a light grey 48 dp square. */
    public static Drawable getErrorDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xFFDDDDDD);
        drawable.setStroke(DensityUtils.dpToPx(1), 0xFF999999);
        int size = DensityUtils.dpToPx(48);
        drawable.setSize(size, size);
        return drawable;
    }
}
