/*
 * A ColorDrawable that can report a fixed intrinsic size; the default instance takes the
 * background colour and, on request, the display's width and height.
 */
package com.uzmap.pkg.drawable;

import android.graphics.drawable.ColorDrawable;

import com.evdavex.core.graphics.Colors;
import com.uzmap.pkg.uzcore.DisplayInfo;

/**
 * A drawable of one colour; the default one is the page background, optionally the size of the
 * screen.
 */
public class SolidDrawable extends ColorDrawable {

    /**
     * -1 is the Drawable value for no intrinsic size, so an instance without a size fills whatever
     * bounds it gets.
     */
    private int width = -1;
    private int height = -1;

    public SolidDrawable(int color) {
        super(color);
    }

    public static SolidDrawable createDefault(boolean withSize) {
        SolidDrawable drawable = new SolidDrawable(Colors.BACKGROUND);
        if (withSize) {
            drawable.width = DisplayInfo.get().width;
            drawable.height = DisplayInfo.get().height;
        }
        return drawable;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
