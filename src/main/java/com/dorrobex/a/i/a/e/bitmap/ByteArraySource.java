/*
 * Bitmap source that decodes a held byte array through the loader's BitmapFactory path, where
 * crop, sampling and scaling are applied; load only delegates to decodeBitmap.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;

final class ByteArraySource implements BitmapSource {

    final ImageLoader loader;
    final byte[] bytes;

    ByteArraySource(ImageLoader loader, byte[] bytes) {
        this.loader = loader;
        this.bytes = bytes;
    }

    public final Bitmap decodeBitmap() {
        return loader.decodeBytes(bytes);
    }

    @Override
    public Object load() {
        return decodeBitmap();
    }

}
