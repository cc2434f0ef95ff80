/*
 * A BitmapDrawable subclass for loaded images; it adds no behaviour and passes its Resources and
 * bitmap straight to the platform constructor.
 */
package com.evdavex.core.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A loaded image as a drawable; without Resources it keeps the bitmap's own density.
 */
public class ImageDrawable extends BitmapDrawable {

    public ImageDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
