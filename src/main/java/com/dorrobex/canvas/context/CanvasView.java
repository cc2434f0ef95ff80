/*
 * A view that owns an offscreen ARGB_8888 bitmap and Canvas for script drawing, and paints that
 * bitmap stretched over its own bounds in onDraw. resize allocates, clears or replaces the bitmap,
 * and releaseBitmap recycles it and stops auto flush. setAutoFlush creates a CanvasAutoFlusher on
 * first use and starts or cancels it. The logical size canvasWidth × canvasHeight (default 300 ×
 * 150) only supplies the aspect ratio used in onMeasure to derive a missing dimension.
 */
package com.dorrobex.canvas.context;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.dorrobex.engine.ModuleContext;
import com.dorrobex.engine.layout.node.LayoutNode;
import com.dorrobex.widget.container.ImageLayoutParent;
import com.dorrobex.engine.ui.render.BitmapSource;

public class CanvasView extends ImageLayoutParent implements BitmapSource {

    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint paint;
    private CanvasAutoFlusher flusher;
    private boolean autoFlush;

    private float canvasWidth = 300;
    private float canvasHeight = 150;

    public CanvasView(ModuleContext context) {
        super(context);
        // Without this the view would skip onDraw, and the bitmap would never be shown.
        setWillNotDraw(false);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        // With CLEAR, drawPaint(paint) in resize wipes every pixel to transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.destRect = new Rect();
    }


    public final void setAutoFlush(boolean flush) {
        autoFlush = flush;
        if (flush) {
            if (flusher == null) {
                flusher = new CanvasAutoFlusher(getModuleContext(), this);
            }
            flusher.start();
        } else {
            if (!flush && flusher != null) {
                flusher.cancel();
            }
        }
    }

    public final void resize(int width, int height) {
        // A first call, or a 0 × 0 size, allocates directly. The same size keeps the bitmap,
        // clearing it and resetting the transform. Any other size replaces it.
        if (bitmap == null || (width == 0 && height == 0)) {
            allocateBitmap(width, height);
        } else {
            if (width == canvas.getWidth() && height == canvas.getHeight()) {
                canvas.drawPaint(paint);
                canvas.setMatrix(new Matrix());
            } else {
                releaseBitmap();
                allocateBitmap(width, height);
                // Releasing the bitmap stopped auto flush; it runs on while the attribute still
                // sets it.
                if (autoFlush) {
                    // flusher is non-null here, because autoFlush only becomes true through
                    // setAutoFlush(true), which creates it.
                    flusher.start();
                }
            }
        }
    }

    public final void setCanvasWidth(float width) {
        this.canvasWidth = width;
    }

    public final void setCanvasHeight(float height) {
        this.canvasHeight = height;
    }

    public final float getCanvasWidth() {
        return canvasWidth;
    }

    public final float getCanvasHeight() {
        return canvasHeight;
    }

    /**
     * When one measured side is 0, it is derived from the logical aspect ratio. For example, width
     * 600 with height 0 and a 300 × 150 canvas gives height 600 × (150 / 300) = 300. A height
     * equal to the vertical padding counts as 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int verticalPadding = getVerticalPadding();
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (size == verticalPadding) {
            size -= verticalPadding;
        }
        int viewHeight = size;
        if (viewWidth == 0 || viewHeight == 0) {
            if (viewWidth != 0 && viewHeight == 0) {
                viewHeight = (int) (viewWidth * (canvasHeight / canvasWidth));
            } else if (viewWidth == 0 && viewHeight != 0) {
                viewWidth = (int) (viewHeight * canvasWidth / canvasHeight);
            }
            setMeasuredDimension(viewWidth, viewHeight);

            // The derived size is written into the layout node, and a layout pass is posted so the
            // new size takes effect.
            LayoutNode.of(this).setWidth(viewWidth);
            LayoutNode.of(this).setHeight(viewHeight);

            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reused on every draw; left and top stay 0, and right and bottom follow the target canvas.
     */
    private Rect destRect;

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            try {
                destRect.right = canvas.getWidth();
                destRect.bottom = canvas.getHeight();
                // A null source rectangle takes the whole bitmap, scaled into destRect.
                canvas.drawBitmap(bitmap, null, destRect, null);
            } catch (Exception e) {
            }
        }
    }

    public final Canvas getCanvas() {
        return this.canvas;
    }

    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
            canvas = null;
        }
        // Auto flush stops with the bitmap; resize restarts it when autoFlush is set.
        if (flusher != null) {
            flusher.cancel();
        }
    }

    @Override
    public final Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A non-positive side leaves no bitmap but a bare Canvas, so getCanvas stays non-null while
     * getBitmap returns null.
     */
    private void allocateBitmap(int width, int height) {
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            // The filter turns on anti-aliasing and bitmap filtering for everything drawn into
            // this canvas.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        } else {
            releaseBitmap();
            canvas = new Canvas();
        }
    }

    // edge sizes of sides 1 and 3 plus the vertical padding
    private int getVerticalPadding() {
        return Math.round(getEdgeSize(1) + getEdgeSize(3) + getPaddingTop() + getPaddingBottom());
    }
}
