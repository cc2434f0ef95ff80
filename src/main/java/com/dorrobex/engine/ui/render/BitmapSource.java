/*
 * Lets a view give out its current picture as a Bitmap.
 */
package com.dorrobex.engine.ui.render;

import android.graphics.Bitmap;

/**
 * Something whose picture can be drawn elsewhere, for example on a canvas.
 */
public interface BitmapSource {

    Bitmap getBitmap();
}
