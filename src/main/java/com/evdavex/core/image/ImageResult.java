/*
 * One loaded image, either decoded or as raw bytes. ImageLoader sets exactly one of the two, so
 * callers test hasBitmap first and then hasData.
 */
package com.evdavex.core.image;

import android.graphics.Bitmap;

/**
 * A loaded image: a decoded bitmap, or the bytes still to decode.
 */
public class ImageResult {

    private final Bitmap bitmap;
    private final byte[] data;

    /**
     * Package-private, so only code in this package creates results.
     */
    ImageResult(Bitmap bitmap, byte[] data) {
        this.bitmap = bitmap;
        this.data = data;
    }

    public boolean hasBitmap() {
        return bitmap != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean hasData() {
        return data != null;
    }

    public byte[] getData() {
        return data;
    }
}
