/*
 * Decodes a whole byte array into a bitmap with BitmapFactory and returns null when no data is
 * given.
 */
package com.evdavex.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap decoding.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The image in the bytes, or null when there are none or they are not an image. */
    public static Bitmap decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // BitmapFactory returns null for bytes it cannot decode, so callers need to check only for
        // null.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
