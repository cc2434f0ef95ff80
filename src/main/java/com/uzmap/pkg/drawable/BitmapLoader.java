/*
 * Loads an image through the shared ImageLoader and hands it back as a Bitmap or a Drawable.
 * loadDrawable calls loadBitmap, which builds a request from the URL and passes it to
 * decodeBitmap. decodeBitmap turns the loader's result into a Bitmap.
 */
package com.uzmap.pkg.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.evdavex.core.image.BitmapUtils;
import com.evdavex.core.image.ImageDrawable;
import com.evdavex.core.image.ImageLoader;
import com.evdavex.core.image.ImageRequest;
import com.evdavex.core.image.ImageResult;

public class BitmapLoader {

    /**
     * Passes the size to the shared ImageLoader instance, so it affects every later load that goes
     * through it.
     */
    public static final void setCacheSize(long size) {
        ImageLoader.get().setCacheSize(size);
    }

    /**
     * Returns null when no bitmap could be loaded. context is only used when one was.
     */
    public static final Drawable loadDrawable(String url, Context context) {
        Drawable drawable = null;
        Bitmap bitmap = loadBitmap(url);
        if (null != bitmap) {
            drawable = new ImageDrawable(context.getResources(), bitmap);
        }
        return drawable;
    }

    public static Bitmap loadBitmap(String url) {
        // No width, height or cache flag is set here, so the request keeps whatever defaults
        // ImageRequest.create gives it.
        final ImageRequest req = ImageRequest.create(url);
        return decodeBitmap(req);
    }

    public static Bitmap decodeBitmap(ImageRequest req) {
        Bitmap result = null;

        final ImageResult rsp = ImageLoader.load(req);
        // A null result, or one with neither a bitmap nor data, leaves result null.
        if (rsp != null) {
            // A bitmap the loader has already decoded is used directly. Raw bytes are decoded only
            // when no bitmap is present.
            if (rsp.hasBitmap()) {
                result = rsp.getBitmap();
            } else if (rsp.hasData()) {
                byte[] data = rsp.getData();
                result = BitmapUtils.decode(data);
            }
        }

        return result;
    }
}
