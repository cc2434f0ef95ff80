/*
 * Draws a filled rectangle from the left edge that covers the given share of the view's width.
 */
package com.uzmap.pkg.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin bar that shows how far a page has loaded, on a scale of 0 to 10000.
 */
public class LoadingBar extends View {

    private final Paint paint = new Paint();
    private int progress;

    public LoadingBar(Context context, int color) {
        super(context);
        paint.setColor(color);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The float division keeps fractions: progress 2500 on a bar 400 px wide fills 100 px, and
        // the value is drawn as given.
        canvas.drawRect(0, 0, getWidth() * progress / 10000f, getHeight(), paint);
    }
}
