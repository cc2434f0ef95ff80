/*
 * Lets one ImageLoader take its bitmap from another loader. It copies that loader's current bitmap
 * and then crops it with the first loader's own crop.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;

final class LoaderSource implements BitmapSource {
    final ImageLoader loader;
    final ImageLoader otherLoader;

    LoaderSource(ImageLoader loader, ImageLoader otherLoader) {
        this.loader = loader;
        this.otherLoader = otherLoader;
    }

    /**
     * Copies the other loader's current bitmap so its reset leaves this one intact. Gives null if
     * it has no bitmap yet.
     */
    public final Bitmap decodeBitmap() {
        // Copies the bitmap before cropping, so the crop never touches the other loader's bitmap.
        Bitmap bitmap = loader.copyBitmap(otherLoader.getBitmap());
        return bitmap != null ? loader.cropBitmap(bitmap) : null;
    }

    @Override
    public Object load() {
        // load and decodeBitmap give the same result.
        return decodeBitmap();
    }

}
