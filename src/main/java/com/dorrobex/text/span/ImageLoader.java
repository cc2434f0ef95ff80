package com.dorrobex.text.span;

import android.graphics.drawable.Drawable;

/**
 * General interface to load the drawables used when parsing rich text.
 */
interface ImageLoader {
    /** Loads the image and reports the result to the callback. */
    void load(String url, ImageCallback callback);

    /** Retrieve the max width for the loaded drawables. */
    int getMaxWidth();

    interface ImageCallback {
        /**
         * RichImageGetter fills its placeholder on either outcome; after onFailed it shows the
         * error drawable.
         */
        void onLoaded(Drawable drawable);
        void onFailed();
    }
}
