/*
 * Holds a place in text for an image. setDefaultSize gives it bounds before the image exists, and
 * setDrawable later installs the image at its final size and invalidates itself so the host
 * redraws. Until then draw, setAlpha and setColorFilter do nothing; afterwards they pass through
 * to the image.
 */
package com.dorrobex.text.span;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.evdavex.core.graphics.Size;

/**
 * Stands in the text for an image that is still loading: it takes the image's space (its default
 * size until then) and draws the image once it is set.
 */
class PlaceholderDrawable extends Drawable {

    private final String source;
    private Drawable drawable;

    PlaceholderDrawable(String source) {
        this.source = source;
    }

    void setDefaultSize(Size size) {
        // Sizes are rounded to whole pixels, so a width of 99.5 becomes 100.
        setBounds(0, 0, Math.round(size.width), Math.round(size.height));
    }

    void setDrawable(Drawable drawable, Size size) {
        this.drawable = drawable;
        setBounds(0, 0, Math.round(size.width), Math.round(size.height));
        // The inner image takes the placeholder's new bounds and draws in the same rectangle, so
        // the setBounds call above has to run first.
        drawable.setBounds(getBounds());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (drawable != null) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reported translucent whether or not an image is set, so nothing behind it is treated as
        // covered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public String toString() {
        return "[image " + source + "]";
    }
}
