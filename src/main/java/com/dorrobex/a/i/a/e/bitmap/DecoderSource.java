/*
 * Bitmap source for API 28 and up that decodes an ImageDecoder.Source through the loader. An
 * IOException yields null, which BitmapTask turns into an error.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

final class DecoderSource implements BitmapSource {

    final ImageLoader loader;
    final ImageDecoder.Source source;

    DecoderSource(ImageLoader loader, ImageDecoder.Source source) {
        this.loader = loader;
        this.source = source;
    }

    public final Bitmap decodeBitmap() {
        return loader.decodeWithImageDecoder(source);
    }

    @Override
    public Object load() {
        return decodeBitmap();
    }

}
