/*
 * Bitmap source that copies a canvas view's current bitmap, then crops and scales the copy through
 * the loader. A view without a bitmap yields null, which BitmapTask reports as an error.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;

import com.dorrobex.canvas.context.CanvasView;

final class ViewSource implements BitmapSource {

    final ImageLoader loader;
    final CanvasView element;

    ViewSource(ImageLoader loader, CanvasView element) {
        this.loader = loader;
        this.element = element;
    }

    public final Bitmap decodeBitmap() {
        Bitmap bitmap = loader.copyBitmap(element.getBitmap());
        return bitmap != null ? loader.cropBitmap(bitmap) : null;
    }

    @Override
    public Object load() {
        return decodeBitmap();
    }

}
