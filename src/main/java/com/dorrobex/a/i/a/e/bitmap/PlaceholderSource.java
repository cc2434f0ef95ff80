package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;

final class PlaceholderSource implements BitmapSource {
    final ImageLoader loader;
    final ImageLoader placeholder;

    PlaceholderSource(ImageLoader loader, ImageLoader placeholder) {
        this.loader = loader;
        this.placeholder = placeholder;
    }

    /**
     * Copies the other loader's current bitmap so its reset leaves this one intact. Gives null if
     * it has no bitmap yet.
     */
    public final Bitmap decodeBitmap() {
        Bitmap bitmap = loader.copyBitmap(placeholder.getBitmap());
        return bitmap != null ? loader.cropBitmap(bitmap) : null;
    }

    @Override
    public Object load() {
        return decodeBitmap();
    }

}
