/*
 * Maps image MIME types to an Android compression format and quality, with PNG as the fallback for
 * unknown types.
 */
package com.dorrobex.canvas.data;

import android.graphics.Bitmap;

/**
 * An enum for managing common image formats.
 */
public enum ImageFormat {
    /**
     * Quality follows Bitmap.compress's 0 to 100 scale; PNG compression is lossless and ignores
     * it.
     */
    PNG("image/png", Bitmap.CompressFormat.PNG, 100),

    JPEG("image/jpeg", Bitmap.CompressFormat.JPEG, 92),

    WEBP("image/webp", Bitmap.CompressFormat.WEBP, 80);


    private final String mimeType;
    private final Bitmap.CompressFormat compressFormat;
    private final int quality;

    ImageFormat(String mimeType, Bitmap.CompressFormat compressFormat, int quality) {
        this.mimeType = mimeType;
        this.compressFormat = compressFormat;
        this.quality = quality;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public final int getQuality() {
        return quality;
    }

    /**
     * Exact, case-sensitive comparison; null or an unlisted type such as image/jpg gives PNG
     * rather than throwing.
     */
    public static final ImageFormat fromMimeType(String mimeType) {
        for (ImageFormat format : ImageFormat.values()) {
            if (format.getMimeType().equals(mimeType)) {
                return format;
            }
        }

        return ImageFormat.PNG;
    }
}
