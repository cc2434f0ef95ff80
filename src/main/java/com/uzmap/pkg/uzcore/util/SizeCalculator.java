/*
 * Converts an image's pixel size at a design scale into pixels on this screen by way of dp.
 */
package com.uzmap.pkg.uzcore.util;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.core.graphics.Size;

/**
 * Display sizes of images drawn for a given screen scale.
 */
public final class SizeCalculator {

    private SizeCalculator() {
    }

    /**
     * The pixel size on this screen of a width x height image drawn at the given scale (3 for an
     * image made for 3 pixels per dp). A scale of 0 or less keeps the size as it is.
     */
    public static Size fit(int scale, int width, int height) {
        if (scale <= 0) {
            return new Size(width, height);
        }
        // Float division keeps fractions: scale 3 and 300 x 100 give 100 x 33.3 dp, and dpToPx
        // turns those into this screen's pixels.
        return new Size(DensityUtils.dpToPx((float) width / scale), DensityUtils.dpToPx((float) height / scale));
    }
}
