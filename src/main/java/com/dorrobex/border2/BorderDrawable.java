/*
 * Draws the border from BorderDrawable2 and then an optional content drawable on top of it,
 * clipped to the rounded area inside the border. Size, position and tile settings are only stored.
 * layoutDrawable turns them into bounds and a clip path whenever the bounds change, a drawable is
 * set or the position changes. A RoundedDrawable child gets the outer radii, a stroke and the full
 * bounds. Any other child is sized, offset and placed with Gravity.apply. The class also acts as
 * the child's Drawable.Callback and passes invalidation and scheduling on to its own callback
 * under its own identity.
 */
package com.dorrobex.border2;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;

import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.engine.util.Length;
import com.dorrobex.engine.view.drawable.DrawableHelper;

/**
 *  其中 content 占用一个drawable就可以了
 *
 *  1. 在bound变化的时候，还是得重新设置 bound
 *  2. 绘制的时候，走一个裁剪就可以了
 *
 */
public class BorderDrawable extends BorderDrawable2 implements Drawable.Callback {

    /**
     * Content drawable. While held, its callback is this object.
     */
    private Drawable drawable;

    /**
     * Set only through setSize. They are read the next time layoutDrawable runs.
     */
    private Length width = null;
    private Length height = null;
    private Length positionX = null;
    private Length positionY = null;

    /**
     * Kept so that a drawable set later gets the same tile modes.
     */
    private Shader.TileMode tileModeX = null;
    private Shader.TileMode tileModeY = null;
    /**
     * Reused between layouts. It runs from the offset start to the outer bottom-right corner, and
     * gravity places the drawable within it.
     */
    private Rect contentRect;
    private Path clipPath;
    /**
     * Becomes true after any setTileMode call, even with null modes. From then on, layout no
     * longer passes corner radii to a non-rounded child.
     */
    private boolean tileSet;

    public BorderDrawable() {
    }

    public BorderDrawable(int color) {
        super(color);
    }

    /**
     * The old drawable's callback is cleared so it stops invalidating this one. Layout returns
     * early until bounds are initialized.
     */
    public BorderDrawable setDrawable(Drawable d) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
        drawable = d;
        if (drawable != null) {
            drawable.setCallback(this);
            DrawableHelper.setTileMode(drawable, tileModeX, tileModeY);
        }
        layoutDrawable(this.getBounds());
        invalidateSelf();
        return this;
    }

    /**
     * Only stores the lengths. They take effect on the next layoutDrawable call, such as a bounds
     * change, setDrawable or setPosition.
     */
    public final BorderDrawable setSize(Length widthLength, Length heightLength){
        setWidthLength(widthLength);
        setHeightLength(heightLength);
        return this;
    }

    public final BorderDrawable setPosition(Length xLength, Length yLength){
        this.positionX = xLength;
        this.positionY = yLength;
        layoutDrawable(this.getBounds());
        invalidateSelf();
        return this;
    }

    /**
     * Tile modes reach the current drawable at once, but no relayout or invalidate follows.
     */
    public final BorderDrawable setTileMode(Shader.TileMode x, Shader.TileMode y){
        this.tileModeX = x;
        this.tileModeY = y;
        if(drawable != null) {
            DrawableHelper.setTileMode(drawable, x, y);
        }
        tileSet = true;
        return this;
    }

    private final void setWidthLength(Length length) {
        this.width = length;
    }

    private final void setHeightLength(Length length) {
        this.height = length;
    }


    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        layoutDrawable(bounds);
    }

    /**
     * The border is drawn first so the content covers it. save/restore keeps the clip limited to
     * the content. clipPath stays null in the RoundedDrawable case.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(drawable != null){
            canvas.save();
            if(clipPath != null){
                canvas.clipPath(clipPath);
            }
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        if(drawable != null){
            drawable.setAlpha(alpha);
        }
    }

    /**
     * Reports the larger of the two alphas. Without a drawable this is max(super alpha, 0).
     */
    @Override
    public int getAlpha() {
        return Math.max(super.getAlpha(), drawable != null ? drawable.getAlpha() : 0);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        super.setColorFilter(cf);
        if(drawable != null){
            drawable.setColorFilter(cf);
        }
    }

    /**
     * RoundedDrawable gets the full outer bounds and a stroke taken only from the first border
     * width, and no clip path is built. For other drawables, the offset is computed from the
     * resolved size. Example: outer width 200, drawable width 50, positionX as fraction 0.5 gives
     * l = round(0.5 * 150) = 75, so with left gravity the drawable spans x 75 to 125.
     */
    private void layoutDrawable(Rect outer) {
        if (drawable == null || !isBoundsInitialized()) {
            return;
        }

        if (drawable instanceof RoundedDrawable) {
            // 圆角需要更新
            ((RoundedDrawable) drawable).setCornerRadii(getOuterRadii());
            float[] border = getWidths();
            ((RoundedDrawable) drawable).setStroke(Math.round(border[0]), 0);
            drawable.setBounds(outer);
        } else {
            if(!tileSet) {
                DrawableHelper.setCornerRadii(drawable, getCornerRadii());
            }

            if (contentRect == null) {
                contentRect = new Rect();
            }

            int[] drawableSize = computeSize(outer);
            int width = drawableSize[0];
            int height = drawableSize[1];
            int gravity = computeGravity();
            int l = horizontalOffset(outer.width(), width);
            int t = verticalOffset(outer.height(), height);

            int iw = drawable.getIntrinsicWidth();
            int ih = drawable.getIntrinsicHeight();
            Rect dst = new Rect();
            int layoutDirection = DrawableCompat.getLayoutDirection(this);
            contentRect.set(outer.left + l, outer.top + t, outer.right, outer.bottom);
            // A negative size tells Gravity.apply to use the intrinsic size instead.
            // resolveGravity may then stretch that axis to fill.
            Gravity.apply(resolveGravity(gravity, width, height, iw, ih), width < 0 ? iw : width, height < 0 ? ih : height, contentRect, dst, layoutDirection);
            drawable.setBounds(dst);
            updateClipPath(outer);
        }
    }

    /**
     * A keyword length (type 2) on either axis wins, and its intValue becomes the scale type. With
     * neither length set, the intrinsic size is kept.
     */
    private int[] computeSize(Rect outer) {

        Length auto = findAutoLength();
        if(auto != null) {
            return computeScaledSize(auto.intValue(), outer);
        }
        if (width == null && height == null) {
            return computeScaledSize(-2, outer);
        }

        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();

        int w = iw;
        int h = ih;

        /**
         * 如果宽度设置
         */
        if (null != width) {
            // type 1: points, type 3: percent of the bounds
            if (1 == width.getType()) {
                w = DensityUtils.dpToPx(width.intValue());
            } else if(3 == width.getType()){
                // Example: a fraction of 0.5 over a 300 px wide outer rect gives w = 150.
                w = Math.round(width.floatValue() * outer.width());
            }
            if (null == height) {
                // Keeps the aspect ratio. Example: intrinsic 200x100 with w = 50 gives h =
                // round(100 * 0.25) = 25.
                h = Math.round(ih * ((float) w / iw));
            }
        }

        /**
         * 如果高度设置
         */
        if (null != height) {
            if (1 == height.getType()) {
                h = DensityUtils.dpToPx(height.intValue());
            } else if(3 == height.getType()){
                h = Math.round(height.floatValue() * outer.height());
            }
            if (null == width) {
                // Same aspect rule for height. Example: intrinsic 200x100 with h = 50 gives w =
                // round(200 * 0.5) = 100.
                w = Math.round(iw * ((float) h / ih));
            }
        }
        return new int[]{w, h};
    }

    /**
     * Example: outer 300x100 with intrinsic 100x100 gives factors 3 and 1. -16 yields 100x100,
     * which fits inside, and -15 yields 300x300, which covers the area. Any other type keeps scale
     * 1.
     */
    private int[] computeScaledSize(int scaleType, Rect outer){
        int iw = drawable.getIntrinsicWidth();
        int ih = drawable.getIntrinsicHeight();
        float xFactor = (float)outer.width()/iw;
        float yFactor = (float)outer.height()/ih;

        float scale = 1;
        int w = iw;
        int h = ih;

        // -16 takes the smaller factor, -15 the larger one, -2 keeps the intrinsic size
        if (scaleType == -16) {
            scale = xFactor > yFactor ? yFactor : xFactor;
        } else if (scaleType == -15) {
            scale = xFactor > yFactor ? xFactor : yFactor;
        } else if (scaleType == -2){
            scale = 1;
        }
        w = Math.round(iw * scale);
        h = Math.round(ih * scale);
        return new int[]{w, h};
    }

    /**
     * Width is checked first, so its keyword wins when both axes hold one.
     */
    private Length findAutoLength(){
        // type 2 carries a keyword value instead of a size
        if(width != null && 2 == width.getType()){
            return width;
        }
        if(height != null && 2 == height.getType()){
            return height;
        }
        return null;
    }

    /**
     * An axis with no gravity of its own fills when the size is negative, and otherwise pins to
     * start or top. An axis also fills when both the size and the intrinsic size are negative,
     * even if gravity was given.
     */
    private static int resolveGravity(int gravity, int width, int height, int iw, int ih) {
        // 水平方向
        if (!Gravity.isHorizontal(gravity)) {
            if (width < 0) {
                gravity |= Gravity.FILL_HORIZONTAL;
            } else {
                gravity |= Gravity.START;
            }
        }

        // 垂直方向
        if (!Gravity.isVertical(gravity)) {
            if (height < 0) {
                gravity |= Gravity.FILL_VERTICAL;
            } else {
                gravity |= Gravity.TOP;
            }
        }

        if (width < 0 && iw < 0) {
            gravity |= Gravity.FILL_HORIZONTAL;
        }

        if (height < 0 && ih < 0) {
            gravity |= Gravity.FILL_VERTICAL;
        }
        return gravity;
    }

    /**
     * 需要水平方向定位的点
     */
    private int horizontalOffset(int outerWidth, int drawableWidth) {
        if(positionX == null){
            return 0;
        }
        // A keyword position adds no offset because computeGravity applies it instead. A fraction
        // is taken of the free space, so a drawable wider than the bounds gets a negative offset:
        // outer 100, drawable 150 and 0.5 give -25.
        if (2 == positionX.getType()) {
            return 0;
        } else if (1 == positionX.getType()) {
            return DensityUtils.dpToPx(positionX.intValue());
        } else if (3 == positionX.getType()) {
            return Math.round(positionX.floatValue() * (outerWidth - drawableWidth));
        }
        return 0;
    }

    /**
     * Same rules as horizontalOffset, applied to height and positionY.
     */
    private int verticalOffset(int outerHeight, int drawableHeight) {
        if(positionY == null){
            return 0;
        }
        if (2 == positionY.getType()) {
            return 0;
        } else if (1 == positionY.getType()) {
            return DensityUtils.dpToPx(positionY.intValue());
        } else if (3 == positionY.getType()) {
            return Math.round(positionY.floatValue() * (outerHeight - drawableHeight));
        }
        return 0;
    }


    /**
     * With no position set, the drawable sits at the top-left. A non-keyword position also pins
     * its axis to left or top, and the offset then moves it.
     */
    private int computeGravity() {
        if (positionX == null && positionY == null) {
            return Gravity.LEFT | Gravity.TOP;
        }
        int gravity = 0;
        if (positionX != null && 2 == positionX.getType()) {
            gravity |= positionX.intValue();
        } else {
            gravity |= Gravity.LEFT;
        }

        if (positionY == null) {
            // With positionY unset, Gravity.CENTER centres the drawable vertically. Its horizontal
            // bits are already part of LEFT and RIGHT.
            gravity |= Gravity.CENTER;
        } else {
            if (2 == positionY.getType()) {
                gravity |= positionY.intValue();
            } else {
                gravity |= Gravity.TOP;
            }
        }
        return gravity;
    }


    /**
     * Passes this, not the child, so the host redraws the whole border drawable, which redraws the
     * child. Without a callback nothing happens.
     */
    @Override
    public void invalidateDrawable(Drawable who) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        Drawable.Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }

    /**
     * The inner rect is inset by border widths in the order left, top, right, bottom. Each corner
     * radius shrinks by the width at the same index when it is at least that width, so radius 10
     * with border 4 gives 6, while radius 3 with border 4 stays 3. radius8 has eight entries, so
     * getCornerRadii must hold at most four values.
     */
    private Path updateClipPath(Rect outer) {
        if (clipPath == null) {
            clipPath = new Path();
        }
        clipPath.rewind();
        float[] border = getWidths();
        RectF inner = new RectF(outer.left + border[0], outer.top + border[1], outer.right - border[2], outer.bottom - border[3]);
        float[] radius8 = new float[8];
        float[] radius = getCornerRadii();
        int len = radius.length;
        for (int i = 0; i < len; i++) {
            radius8[2 * i] = radius8[2 * i + 1] = radius[i] >= border[i] ? radius[i] - border[i] : radius[i];
        }
        clipPath.addRoundRect(inner, radius8, Path.Direction.CW);
        clipPath.close();
        return clipPath;
    }
}
