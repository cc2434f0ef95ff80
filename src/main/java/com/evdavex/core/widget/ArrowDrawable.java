/*
 * Builds a downward-pointing grey triangle as a ShapeDrawable.
 */
package com.evdavex.core.widget;

import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.uzmap.pkg.uzcore.UZCoreUtil;

/**
 * The pull-to-refresh arrow drawn in code, for an app without the arrow image: a grey triangle
 * pointing down.
 */
public final class ArrowDrawable {

    private ArrowDrawable() {
    }

    public static Drawable create() {
        Path path = new Path();
        // The path lives in a 2 by 2 box: corners (0,0) and (2,0) along the top, tip at (1,2).
        // PathShape scales that box to whatever bounds the drawable gets.
        path.moveTo(0, 0);
        path.lineTo(2, 0);
        path.lineTo(1, 2);
        path.close();
        ShapeDrawable arrow = new ShapeDrawable(new PathShape(path, 2, 2));
        arrow.getPaint().setColor(0xFF888888);
        // The intrinsic size is what UZCoreUtil.dipToPix returns for 24, used when a view sizes
        // the drawable itself.
        arrow.setIntrinsicWidth(UZCoreUtil.dipToPix(24));
        arrow.setIntrinsicHeight(UZCoreUtil.dipToPix(24));
        return arrow;
    }
}
