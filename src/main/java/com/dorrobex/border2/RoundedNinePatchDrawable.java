/*
 * NinePatchDrawable that keeps its source name and returns it from toString, so a nine-patch can
 * be identified when logged.
 */
package com.dorrobex.border2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * use {@link RoundedNinePatchDrawable#toString()} to easily identifies your nine patch
 *
 */
public class RoundedNinePatchDrawable extends NinePatchDrawable {
    private String name;
    /**
     * Uses Resources.getSystem(), so the system resources are passed to NinePatchDrawable rather
     * than an app Resources.
     */
    public RoundedNinePatchDrawable(Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        this(Resources.getSystem(), bitmap, chunk, padding, srcName);
    }

    public RoundedNinePatchDrawable(Resources res, Bitmap bitmap, byte[] chunk, Rect padding, String srcName) {
        super(res, bitmap, chunk, padding, srcName);
        this.name = srcName;
    }

    @Override
    public String toString() {
        // Concatenating with "" turns a null name into the text "null" instead of returning null.
        return name + "";
    }
}
