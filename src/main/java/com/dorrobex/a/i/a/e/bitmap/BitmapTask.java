/*
 * Runs one bitmap load for ImageLoader.decode. It pulls a bitmap from the source, stores it on the
 * loader, and passes its width and height to the callback as one map argument. A null bitmap
 * throws IllegalStateException, so the callback never runs.
 */
package com.dorrobex.a.i.a.e.bitmap;

import android.graphics.Bitmap;

import com.dorrobex.engine.common.Callback;

import java.util.Hashtable;
import java.util.Map;

final class BitmapTask {
    final ImageLoader loader;
    final BitmapSource<Bitmap> source;
    final Callback callback;

    BitmapTask(ImageLoader loader, BitmapSource<Bitmap> source, Callback callback) {
        this.loader = loader;
        this.source = source;
        this.callback = callback;
    }

    public final Object execute() {
        Bitmap bitmap = source.load();
        if (bitmap == null) throw new IllegalStateException("Could not load ImageBitmap");

        // The bitmap is stored before the callback runs, so the callback can already read it
        // through the loader's getBitmap.
        loader.setBitmap(bitmap);
        Object[] args = new Object[1];
        Map<String, Object> info = new Hashtable<>();
        info.put("width", bitmap.getWidth());
        info.put("height", bitmap.getHeight());
        args[0] = info;
        callback.call(args);
        return true;
    }
}
