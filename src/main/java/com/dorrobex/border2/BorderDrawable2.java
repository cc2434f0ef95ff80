/*
 * Builds a border-and-background drawable from per-edge widths and colors, per-corner radii, a
 * fill color and a stroke style, and hands all drawing to an inner delegate Drawable. Setters only
 * record values and mark the state dirty. The delegate is rebuilt lazily by updateDrawable, which
 * runs from onBoundsChange and draw and does nothing until bounds have been set once. Depending on
 * the resolved values the delegate is nothing, a filled GradientDrawable, a stroked
 * GradientDrawable, a two-layer LayerDrawable, or a nine-patch drawable painted into a bitmap.
 * Bitmap results go into a static cache shared by every instance, keyed on bounds size and all
 * setter-controlled values. Alpha and color-filter calls go to the delegate when one exists.
 */
package com.dorrobex.border2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import com.dorrobex.core.util.ColorUtil;
import com.dorrobex.engine.util.DensityUtils;
import com.dorrobex.core.util.graphics.Colorable;
import com.dorrobex.core.view.border.PercentUtils;
import com.dorrobex.border.ArcBounds;
import com.dorrobex.border.BorderColor;
import com.dorrobex.border.BorderCorner;
import com.dorrobex.border.BorderCorners;
import com.dorrobex.border.BorderEdge;
import com.dorrobex.border.BorderSize;
import com.dorrobex.border.BorderValue;
import com.dorrobex.border.ColorSlots;
import com.dorrobex.border.RadiusSlots;
import com.dorrobex.border.WidthSlots;

/**
 * Border drawable that renders per-edge widths and colors with corner radii.
 * Simple cases use a GradientDrawable; otherwise the border is drawn into a
 * bitmap and wrapped in a nine-patch drawable.
 */
public class BorderDrawable2 extends Drawable implements Colorable {

    /** Per-edge border widths, indexed by slot */
    private WidthSlots widthValues;
    /** Corner radius values, indexed by corner slot */
    private RadiusSlots radiusValues;
    /** Per-edge border colors, indexed by slot */
    private ColorSlots colorValues;
    /**
     * ARGB fill painted behind the border; an alpha of 0 counts as no fill in updateDrawable.
     */
    private int fillColor;
    /**
     * Only 2 and 3 produce dashes in the GradientDrawable paths; any other value, including the
     * constructor's -12, gives a solid stroke.
     */
    private int strokeStyle;
    /**
     * Paint, path, canvas and bitmap are created on demand by renderBorderBitmap and reused across
     * renders.
     */
    private Paint paint;
    private Canvas canvas;
    private Bitmap bitmap;
    /**
     * Size of the current bitmap, compared to decide whether it can be reused; recycleBitmap
     * resets it to null.
     */
    private BorderSize bitmapSize;
    /**
     * Delegate that draw forwards to; null means nothing is drawn.
     */
    private Drawable drawable;
    private Path path;
    /**
     * Resolved snapshots filled by updateWidths, updateColors and updateRadii; each stays null
     * until its update method first runs.
     */
    private BorderEdge borderWidths;
    private BorderColor borderColors;
    private BorderCorner cornerRadii;

    /**
     * Raised by setters and bounds changes, cleared at the start of each rebuild.
     */
    private boolean dirty;
    private boolean boundsInitialized;

    /**
     * Alpha of ColorUtil.DEFAULT_COLOR, used to choose between the stroke and layered paths and to
     * restore the paint after the inner cut-out.
     */
    private final static int defaultAlpha = ColorUtil.alpha(ColorUtil.DEFAULT_COLOR);

    /**
     * Static, so cached borders are shared by all instances in the process.
     */
    private static BitmapCache cache = new BitmapCache();

    public BorderDrawable2() {
        this(0);
    }

    /**
     * dirty starts false, so nothing is built until the first bounds change marks the state dirty.
     */
    public BorderDrawable2(int color) {
        widthValues = new WidthSlots();
        radiusValues = new RadiusSlots();
        colorValues = new ColorSlots();
        dirty = false;
        boundsInitialized = false;
        fillColor = 0;
        strokeStyle = -12;
        fillColor = color;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Bounds must be marked initialized before updateDrawable, which otherwise returns at
        // once; dirty is forced because radii and the cache key depend on the bounds.
        markBoundsInitialized();
        setDirty(true);
        updateDrawable();
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public void invalidateSelf() {
        // Each apply method ends here, so a newly created delegate always receives this drawable's
        // current bounds.
        if (drawable != null) {
            drawable.setBounds(getBounds());
        }
        super.invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Rebuilding here lets setter calls made after the last bounds change take effect on the
        // next frame.
        updateDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (drawable != null) {
            drawable.setAlpha(alpha);
        } else {
            // With no delegate the alpha is folded into fillColor without marking dirty, so it
            // applies at the next rebuild triggered by another change.
            fillColor = ColorUtil.argb(alpha,
                    ColorUtil.red(fillColor),
                    ColorUtil.green(fillColor),
                    ColorUtil.blue(fillColor));
        }
    }

    @Override
    public int getAlpha() {
        if (drawable != null) {
            return drawable.getAlpha();
        }
        return ColorUtil.alpha(fillColor);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        if (drawable != null) {
            drawable.setColorFilter(cf);
        }
    }

    @Override
    public int getOpacity() {
        if (drawable != null) {
            return drawable.getOpacity();
        }
        return PixelFormat.TRANSLUCENT;
    }

    /** Set the border width for edge {@code idx}. */
    public void setWidth(int idx, float dp) {
        // Only a true result from set marks the drawable dirty.
        if (widthValues.set(idx, Float.valueOf(dp))) {
            setDirty(true);
        }
    }

    /** Set the same border width for all four edges. */
    public void setWidths(float dp) {
        // Slots 0 to 3 are left, top, right and bottom, as read back in updateWidths.
        setWidth(0, dp);
        setWidth(1, dp);
        setWidth(2, dp);
        setWidth(3, dp);
    }

    /** Return edge widths in slot order. */
    public float[] getWidths() {
        // Returns the raw stored values, not resolved ones, with unset slots as 0.
        return new float[]{
                widthValues.get(0, 0f).floatValue(),
                widthValues.get(1, 0f).floatValue(),
                widthValues.get(2, 0f).floatValue(),
                widthValues.get(3, 0f).floatValue()};
    }

    /** Set the color for edge {@code idx}. */
    public void setEdgeColor(int idx, int color) {
        if (colorValues.set(idx, Integer.valueOf(color))) {
            setDirty(true);
        }
    }

    /** Set the same color for all four edges. */
    public void setAllColors(int color) {
        setEdgeColor(0, color);
        setEdgeColor(1, color);
        setEdgeColor(2, color);
        setEdgeColor(3, color);
    }

    /** Set the stroke style; styles 2 and 3 select dash patterns. */
    public void setStrokeStyle(int style) {
        if (strokeStyle != style) {
            strokeStyle = style;
            setDirty(true);
        }
    }

    /**
     * Configure uniform border width and color in one call.
     *
     * @param width border width
     * @param color border color as ARGB int
     */
    public void setBorder(float width, int color) {
        setWidths(width);
        setAllColors(color);
    }

    /**
     * Corner slots are 0 top-left, 1 top-right, 2 bottom-left and 3 bottom-right, matching
     * updateRadii.
     */
    public void setRadius(int corner, float radiusDp) {
        if (radiusValues.set(corner, Float.valueOf(radiusDp))) {
            setDirty(true);
        }
    }

    public void setRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        setRadius(0, topLeft);
        setRadius(1, topRight);
        // Bottom-right goes to slot 3 and bottom-left to slot 2, the same mapping updateRadii
        // reads.
        setRadius(3, bottomRight);
        setRadius(2, bottomLeft);
    }

    /** Returns the corner radii resolved against the current bounds. */
    public float[] getCornerRadii() {
        return computeCornerRadii(getBounds());
    }

    /** Returns the corner radii resolved against the given bounds. */
    public float[] computeCornerRadii(Rect bounds) {
        // Replaces the shared cornerRadii snapshot with values for these bounds; updateDrawable
        // recomputes it from getBounds on its next rebuild.
        updateRadii(bounds);
        float tl = cornerRadii.topLeft;
        float tr = cornerRadii.topRight;
        float br = cornerRadii.bottomRight;
        float bl = cornerRadii.bottomLeft;
        return new float[]{tl, tr, br, bl};
    }

    /** Returns the outer corner radii array for the current bounds. */
    public float[] getOuterRadii() {
        updateRadii(getBounds());
        return cornerRadii.toArray();
    }

    public void setRadius(float allDp) {
        setRadii(allDp, allDp, allDp, allDp);
    }

    public void setFillColor(int color) {
        // The fill is only replaced, and a rebuild only requested, when BorderValue.isSameColor
        // reports a different color.
        if (!BorderValue.isSameColor(color, fillColor)) {
            fillColor = color;
            setDirty(true);
        }
    }

    private void updateParams() {
        // Widths and colors need no bounds; only radii are resolved against the current bounds.
        updateWidths();
        updateColors();
        updateRadii(getBounds());
    }

    private void updateWidths() {
        if (borderWidths == null) {
            borderWidths = new BorderEdge();
        }
        // Slots 0 to 3 are the left, top, right and bottom edges. Width defaults
        // to 0 and color to ColorUtil.DEFAULT_COLOR.
        float top = widthValues.get(1, 0f).floatValue();
        float right = widthValues.get(2, 0f).floatValue();
        float bottom = widthValues.get(3, 0f).floatValue();
        float left = widthValues.get(0, 0f).floatValue();
        // BorderEdge.set takes top, right, bottom, left, unlike the slot order.
        borderWidths.set(top, right, bottom, left);
    }

    private void updateColors() {
        if (borderColors == null) {
            borderColors = new BorderColor();
        }
        // An unset edge color falls back to ColorUtil.DEFAULT_COLOR, so any edge that has a width
        // is painted.
        int top = colorValues.get(1, Integer.valueOf(ColorUtil.DEFAULT_COLOR)).intValue();
        int right = colorValues.get(2, Integer.valueOf(ColorUtil.DEFAULT_COLOR)).intValue();
        int bottom = colorValues.get(3, Integer.valueOf(ColorUtil.DEFAULT_COLOR)).intValue();
        int left = colorValues.get(0, Integer.valueOf(ColorUtil.DEFAULT_COLOR)).intValue();
        borderColors.set(top, right, bottom, left);
    }

    private void updateRadii(Rect bounds) {
        if (cornerRadii == null) {
            cornerRadii = new BorderCorner();
        }
        float topLeft = radiusValues.get(0, 0f).floatValue();
        float topRight = radiusValues.get(1, 0f).floatValue();
        float bottomRight = radiusValues.get(3, 0f).floatValue();
        float bottomLeft = radiusValues.get(2, 0f).floatValue();
        // When all four radii are 0, cornerRadii is set to 0 without resolving against the bounds.
        if (0f == topLeft && 0f == topRight && 0f == bottomRight && 0f == bottomLeft) {
            cornerRadii.set(0f, 0f, 0f, 0f);
            return;
        }
        // Only positive radii are resolved through PercentUtils against the width and height; zero
        // or negative values pass through unchanged.
        int width = bounds.width();
        int height = bounds.height();
        if (topLeft > 0) {
            topLeft = PercentUtils.resolve(width, height, topLeft);
        }
        if (topRight > 0) {
            topRight = PercentUtils.resolve(width, height, topRight);
        }
        if (bottomRight > 0) {
            bottomRight = PercentUtils.resolve(width, height, bottomRight);
        }
        if (bottomLeft > 0) {
            bottomLeft = PercentUtils.resolve(width, height, bottomLeft);
        }
        cornerRadii.set(topLeft, topRight, bottomRight, bottomLeft);
    }

    public void updateDrawable() {
        // Without bounds or without changes the existing delegate is kept as is.
        if (!isBoundsInitialized() || !isDirty()) {
            return;
        }
        // Dirty is cleared before building, so a setter called during the build still requests
        // another rebuild.
        setDirty(false);
        updateParams();
        boolean hasFill = ColorUtil.alpha(fillColor) > 0;
        boolean hasBorder = borderWidths.hasBorder();

        // Nothing visible: the delegate is dropped and the bitmap released.
        if (!hasFill && !hasBorder) {
            clearDrawable();
            return;
        }
        boolean hasRadius = cornerRadii.hasRadius();
        // Fill with no border needs only a filled GradientDrawable.
        if (hasFill && !hasBorder) {
            applyGradient(hasRadius);
            return;
        }
        boolean uniformWidth = hasBorder && borderWidths.isUniform();
        boolean uniformColor = borderColors.isUniform();
        // Because colors are uniform in the branch that uses this, the left color's alpha stands
        // for all four edges.
        boolean hasDefaultAlpha = ColorUtil.alpha(borderColors.left) == defaultAlpha;

        // For example, widths of 2 on every edge in one color whose alpha equals defaultAlpha take
        // the stroke path; the same width in a color with any other alpha takes the layered path.
        if (uniformWidth && uniformColor) {
            if (hasDefaultAlpha) {
                applyStrokeGradient(hasRadius);
            } else {
                applyLayeredDrawable(hasRadius);
            }
            return;
        }
        // Mixed widths or mixed colors reach the bitmap renderer.
        float[] outerRadii = cornerRadii.toArray();
        // The inner radii shrink each outer radius by the widths beside that corner, for the
        // cut-out of the interior.
        float[] innerRadii = cornerRadii.insetRadii(
                borderWidths.left,
                borderWidths.top,
                borderWidths.right,
                borderWidths.bottom);
        renderBorderBitmap(innerRadii, hasFill, hasRadius, outerRadii);
    }

    private void clearDrawable() {
        // The bitmap is released through recycleBitmap and the view redrawn with no delegate.
        drawable = null;
        recycleBitmap();
        invalidateSelf();
    }

    private void applyGradient(boolean hasCornerRadius) {
        GradientDrawable gd;
        // A GradientDrawable left by the stroke path is reused rather than replaced.
        if (drawable instanceof GradientDrawable) {
            gd = (GradientDrawable) drawable;
        } else {
            gd = new GradientDrawable();
            gd.setGradientType(GradientDrawable.RECTANGLE);
            drawable = gd;
        }
        gd.setColor(fillColor);
        // A reused delegate drops the stroke that applyStrokeGradient gave it.
        gd.setStroke(0, 0);
        if (hasCornerRadius) {
            gd.setCornerRadii(cornerRadii.toArray());
        } else {
            gd.setCornerRadii(null);
        }
        recycleBitmap();
        invalidateSelf();
    }

    private void applyStrokeGradient(boolean hasCornerRadius) {
        GradientDrawable gd;
        if (drawable instanceof GradientDrawable) {
            gd = (GradientDrawable) drawable;
        } else {
            gd = new GradientDrawable();
            gd.setGradientType(GradientDrawable.RECTANGLE);
            drawable = gd;
        }
        gd.setColor(fillColor);
        float dashWidth = 0f;
        float dashGap = 0f;
        // With a left width of 4, style 3 gives dashes of 8 with gaps of 4, and style 2 gives
        // dashes and gaps of 4.
        if (strokeStyle != -12) {
            if (strokeStyle == 3) {
                dashWidth = borderWidths.left * 2f;
                dashGap = dashWidth / 2f;
            } else if (strokeStyle == 2) {
                dashWidth = borderWidths.left;
                dashGap = dashWidth;
            }
        }
        // All widths and colors are equal on this path, so the left edge stands for all four.
        gd.setStroke(borderWidths.leftPx(), borderColors.left, dashWidth, dashGap);
        if (hasCornerRadius) {
            gd.setCornerRadii(cornerRadii.toArray());
        } else {
            gd.setCornerRadii(null);
        }
        recycleBitmap();
        invalidateSelf();
    }

    private void applyLayeredDrawable(boolean hasCornerRadius) {
        LayerDrawable layered;
        GradientDrawable innerGd;
        GradientDrawable outerGd;
        // A reused LayerDrawable is expected to hold the two GradientDrawables built below, fill
        // at index 0 and stroke at index 1.
        if (drawable instanceof LayerDrawable) {
            layered = (LayerDrawable) drawable;
            innerGd = (GradientDrawable) layered.getDrawable(0);
            outerGd = (GradientDrawable) layered.getDrawable(1);
        } else {
            innerGd = new GradientDrawable();
            innerGd.setGradientType(GradientDrawable.RECTANGLE);
            outerGd = new GradientDrawable();
            outerGd.setGradientType(GradientDrawable.RECTANGLE);
            layered = new LayerDrawable(new Drawable[]{innerGd, outerGd});
            drawable = layered;
        }
        // The fill sits in the lower layer and the stroke is drawn over it in the upper layer.
        innerGd.setColor(fillColor);
        float dashWidth = 0f;
        float dashGap = 0f;
        if (strokeStyle != -12) {
            if (strokeStyle == 3) {
                dashWidth = borderWidths.left * 2f;
                dashGap = dashWidth / 2f;
            } else if (strokeStyle == 2) {
                dashWidth = borderWidths.left;
                dashGap = dashWidth;
            }
        }
        outerGd.setStroke(borderWidths.leftPx(), borderColors.left, dashWidth, dashGap);
        if (hasCornerRadius) {
            innerGd.setCornerRadii(cornerRadii.toArray());
            outerGd.setCornerRadii(cornerRadii.toArray());
        } else {
            innerGd.setCornerRadii(null);
            outerGd.setCornerRadii(null);
        }
        // The fill layer is inset on every side by 1 dp converted to pixels, so it stops short of
        // the outer edge the stroke layer draws.
        int inset = DensityUtils.dpToPx(1);
        layered.setLayerInset(0, inset, inset, inset, inset);
        // These zero bounds do not last: the invalidateSelf below sets the delegate to this
        // drawable's bounds.
        layered.setBounds(0, 0, 0, 0);
        recycleBitmap();
        invalidateSelf();
    }

    private void renderBorderBitmap(float[] innerRadii,
                                    boolean hasFill,
                                    boolean hasRadius,
                                    float[] outerRadii) {
        // A hit installs the shared drawable and returns at once, without drawing or touching the
        // bitmap fields.
        String cacheKey = buildCacheKey();
        Drawable cached = getCachedDrawable(cacheKey);
        if (cached != null) {
            drawable = cached;
            return;
        }
        // Gets the radii of the inner curve at each corner, which become the ellipses the edge
        // quads are clipped to.
        BorderCorners innerCorners = computeCornerGeometry(cornerRadii, borderWidths);
        BorderEdge innerSize = computeInnerSize(borderWidths, innerCorners);
        // The bitmap is the minimal nine-patch, not the view size: each side's fixed region plus a
        // 5 px middle. With widths of 2 and radii of 10, each inner size is 2 + 8 = 10, so dims
        // are 10 + 5 + 10 = 25 by 25.
        BorderSize dims = new BorderSize(
                innerSize.left + 5f + innerSize.right,
                innerSize.top + 5f + innerSize.bottom);
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
        }
        if (path == null) {
            path = new Path();
        }
        // A new bitmap is needed when none is held or the required size differs from bitmapSize.
        if (bitmap == null || !dims.sameSize(bitmapSize)) {
            recycleBitmap();
            bitmap = Bitmap.createBitmap(dims.widthPx(), dims.heightPx(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            bitmapSize = dims;
        } else {
            // A bitmap of the same size that no cached drawable holds yet is reused, so it is
            // cleared first. Otherwise pixels from the previous render would remain.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            paint.setXfermode(null);
        }
        // These holders are reused for all four corners to avoid allocating per corner.
        PointF intersection = new PointF();
        ArcBounds arc = new ArcBounds();
        PointF[] pointHolder = {new PointF(), new PointF()};
        // Each start point begins at the corner of the inner rectangle. When that corner has an
        // inner curve, it moves to where the line from the outer bitmap corner meets the curve's
        // ellipse.
        PointF topLeftStart = new PointF(borderWidths.left, borderWidths.top);
        if (innerCorners.topLeft.hasBorder()) {
            // The ellipse box is twice the inner corner size in each direction, extending from the
            // start point toward the bitmap's interior.
            arc.setBounds(topLeftStart.x,
                    topLeftStart.y,
                    2f * innerCorners.topLeft.width,
                    2f * innerCorners.topLeft.height);
            intersection.set(0f, 0f);
            clipToEllipse(arc, intersection, topLeftStart, pointHolder);
            // Left corners take result[1], the root with smaller x nearer the left edge; a NaN
            // means the line missed the ellipse and the result is not used.
            if (!Float.isNaN(pointHolder[1].x) && !Float.isNaN(pointHolder[1].y)) {
                topLeftStart.set(pointHolder[1]);
            }
        }
        PointF bottomLeftStart = new PointF(borderWidths.left,
                dims.height - borderWidths.bottom);
        if (innerCorners.bottomLeft.hasBorder()) {
            arc.setBounds(bottomLeftStart.x,
                    bottomLeftStart.y - 2f * innerCorners.bottomLeft.height,
                    2f * innerCorners.bottomLeft.width,
                    2f * innerCorners.bottomLeft.height);
            intersection.set(0f, dims.height);
            clipToEllipse(arc, intersection, bottomLeftStart, pointHolder);
            if (!Float.isNaN(pointHolder[1].x) && !Float.isNaN(pointHolder[1].y)) {
                bottomLeftStart.set(pointHolder[1]);
            }
        }
        PointF topRightStart = new PointF(dims.width - borderWidths.right,
                borderWidths.top);
        if (innerCorners.topRight.hasBorder()) {
            arc.setBounds(topRightStart.x - 2f * innerCorners.topRight.width,
                    topRightStart.y,
                    2f * innerCorners.topRight.width,
                    2f * innerCorners.topRight.height);
            intersection.set(dims.width, 0f);
            clipToEllipse(arc, intersection, topRightStart, pointHolder);
            // Right corners take result[0], the root with larger x nearer the right edge.
            if (!Float.isNaN(pointHolder[0].x) && !Float.isNaN(pointHolder[0].y)) {
                topRightStart.set(pointHolder[0]);
            }
        }
        PointF bottomRightStart = new PointF(dims.width - borderWidths.right,
                dims.height - borderWidths.bottom);
        if (innerCorners.bottomRight.hasBorder()) {
            arc.setBounds(bottomRightStart.x - 2f * innerCorners.bottomRight.width,
                    bottomRightStart.y - 2f * innerCorners.bottomRight.height,
                    2f * innerCorners.bottomRight.width,
                    2f * innerCorners.bottomRight.height);
            intersection.set(dims.width, dims.height);
            clipToEllipse(arc, intersection, bottomRightStart, pointHolder);
            if (!Float.isNaN(pointHolder[0].x) && !Float.isNaN(pointHolder[0].y)) {
                bottomRightStart.set(pointHolder[0]);
            }
        }
        // Each edge is a quadrilateral from the two outer corners to the two inner start points.
        if (borderWidths.right > 0f) {
            path.moveTo(dims.width, 0f);
            path.lineTo(topRightStart.x, topRightStart.y);
            path.lineTo(bottomRightStart.x, bottomRightStart.y);
            path.lineTo(dims.width, dims.height);
            paint.setColor(borderColors.right);
            canvas.drawPath(path, paint);
            // The path is reset after each edge so shapes do not accumulate into the next fill.
            path.reset();
        }
        if (borderWidths.bottom > 0f) {
            path.moveTo(0f, dims.height);
            path.lineTo(bottomLeftStart.x, bottomLeftStart.y);
            path.lineTo(bottomRightStart.x, bottomRightStart.y);
            path.lineTo(dims.width, dims.height);
            paint.setColor(borderColors.bottom);
            canvas.drawPath(path, paint);
            path.reset();
        }
        if (borderWidths.left > 0f) {
            path.moveTo(0f, 0f);
            path.lineTo(topLeftStart.x, topLeftStart.y);
            path.lineTo(bottomLeftStart.x, bottomLeftStart.y);
            path.lineTo(0f, dims.height);
            paint.setColor(borderColors.left);
            canvas.drawPath(path, paint);
            path.reset();
        }
        if (borderWidths.top > 0f) {
            path.moveTo(0f, 0f);
            path.lineTo(topLeftStart.x, topLeftStart.y);
            path.lineTo(topRightStart.x, topRightStart.y);
            path.lineTo(dims.width, 0f);
            paint.setColor(borderColors.top);
            canvas.drawPath(path, paint);
            path.reset();
        }
        // DST_IN with a zero-alpha paint sets destination alpha to 0 inside the inner rounded
        // rectangle, removing edge pixels that spill past the inner curve; the paint alpha is then
        // restored.
        if (innerCorners.hasBorder()) {
            RectF innerRect = new RectF(borderWidths.left,
                    borderWidths.top,
                    dims.width - borderWidths.right,
                    dims.height - borderWidths.bottom);
            path.addRoundRect(innerRect, innerRadii, Path.Direction.CW);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            paint.setAlpha(0);
            canvas.drawPath(path, paint);
            paint.setAlpha(defaultAlpha);
            paint.setXfermode(null);
            path.reset();
        }
        // DST_OVER paints the fill behind existing pixels across the whole bitmap, so it shows
        // through the cleared interior without covering the border.
        if (hasFill) {
            paint.setColor(fillColor);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
            canvas.drawPaint(paint);
            paint.setXfermode(null);
        }
        // The outer rounding is applied last: an opaque rounded-rectangle mask drawn with DST_IN
        // keeps only pixels inside the outer radii, and the mask bitmap is recycled afterwards.
        if (hasRadius) {
            RectF fullBounds = new RectF(0f, 0f, dims.width, dims.height);
            Bitmap maskBitmap = Bitmap.createBitmap(dims.widthPx(), dims.heightPx(), Bitmap.Config.ARGB_8888);
            Canvas maskCanvas = new Canvas(maskBitmap);
            path.addRoundRect(fullBounds, outerRadii, Path.Direction.CW);
            paint.setColor(ColorUtil.DEFAULT_COLOR);
            maskCanvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(maskBitmap, 0f, 0f, paint);
            paint.setXfermode(null);
            path.reset();
            maskBitmap.recycle();
        }
        // The stretchable region lies between the fixed insets; in the 25 by 25 example it runs
        // from 10 to 15 on both axes.
        byte[] patch = ColorSlots.createNinePatchChunk(
                innerSize.topPx(),
                (int) dims.width - innerSize.rightPx(),
                (int) dims.height - innerSize.bottomPx(),
                innerSize.leftPx());
        // The identity hash makes the debug name distinct per instance.
        String debugName = "view-border-drawable@" + hashCode();
        RoundedNinePatchDrawable nineDrawable = new RoundedNinePatchDrawable(bitmap, patch, new Rect(), debugName);
        drawable = nineDrawable;
        cacheDrawable(cacheKey, nineDrawable);
        // The cached drawable owns the bitmap now, so a later render neither redraws nor recycles it.
        bitmap = null;
        invalidateSelf();
    }

    /**
     * Each inner curve radius is the outer radius minus the adjacent edge width, floored at 0; a
     * radius of 10 with left width 4 and top width 2 gives a top-left curve 6 wide and 8 high.
     */
    private static BorderCorners computeCornerGeometry(BorderCorner radii, BorderEdge widths) {
        BorderCorners corners = new BorderCorners();
        float topLeftWidth = Math.max(0f, radii.topLeft - widths.left);
        float topLeftHeight = Math.max(0f, radii.topLeft - widths.top);
        float topRightWidth = Math.max(0f, radii.topRight - widths.right);
        float topRightHeight = Math.max(0f, radii.topRight - widths.top);
        float bottomLeftWidth = Math.max(0f, radii.bottomLeft - widths.left);
        float bottomLeftHeight = Math.max(0f, radii.bottomLeft - widths.bottom);
        float bottomRightWidth = Math.max(0f, radii.bottomRight - widths.right);
        float bottomRightHeight = Math.max(0f, radii.bottomRight - widths.bottom);
        corners.set(topLeftWidth, topLeftHeight, topRightWidth, topRightHeight, bottomRightWidth, bottomRightHeight, bottomLeftWidth, bottomLeftHeight);
        return corners;
    }

    /**
     * Each side's fixed region is its border width plus the larger inner-curve extent of its two
     * corners, so stretching never distorts a curve.
     */
    private static BorderEdge computeInnerSize(BorderEdge widths, BorderCorners corners) {
        BorderEdge inner = new BorderEdge();
        float top = widths.top + Math.max(corners.topLeft.height, corners.topRight.height);
        float right = widths.right + Math.max(corners.bottomRight.width, corners.topRight.width);
        float bottom = widths.bottom + Math.max(corners.bottomLeft.height, corners.bottomRight.height);
        float left = widths.left + Math.max(corners.topLeft.width, corners.bottomLeft.width);
        inner.set(top, right, bottom, left);
        return inner;
    }

    /**
     * Intersects the line through p1 and p2 with the ellipse inscribed in {@code ellipse}.
     * p1 and p2 are shifted so that they are relative to the ellipse centre.
     */
    private static void clipToEllipse(RectF ellipse, PointF p1, PointF p2, PointF[] result) {
        // p1 and p2 are shifted into ellipse-centred coordinates in place, so the callers' points
        // are changed too.
        PointF centre = new PointF(ellipse.centerX(), ellipse.centerY());
        p1.x -= centre.x;
        p1.y -= centre.y;
        p2.x -= centre.x;
        p2.y -= centre.y;
        float slope = (p2.y - p1.y) / (p2.x - p1.x);
        float rx = ellipse.width() / 2f;
        float ry = ellipse.height() / 2f;
        float intercept = p1.y - slope * p1.x;

        // Substituting y = slope·x + intercept into x²/rx² + y²/ry² = 1 gives a·x² + b·x − c = 0,
        // with c holding the negated constant term.
        float a = ry * ry + rx * rx * slope * slope;
        float b = 2f * rx * rx * intercept * slope;
        float c = rx * rx * (ry * ry - intercept * intercept);

        // The roots are −b/2a ± √(c/a + (b/2a)²); a negative radicand yields NaN, which callers
        // check for.
        float sq = (float) Math.sqrt(c / a + Math.pow(b / (2f * a), 2.0));
        float mid = -b / (2f * a);

        float x0 = mid + sq;
        float x1 = mid - sq;
        float y0 = slope * x0 + intercept;
        float y1 = slope * x1 + intercept;

        // result[0] is the root with larger x and result[1] the one with smaller x, both moved
        // back to bitmap coordinates.
        result[0].set(x0 + centre.x, y0 + centre.y);
        result[1].set(x1 + centre.x, y1 + centre.y);
    }

    private void recycleBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        // The size is cleared so the next render cannot treat the old bitmap as reusable.
        bitmapSize = null;
    }

    private boolean isDirty() {
        return dirty;
    }

    private void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    private void markBoundsInitialized() {
        boundsInitialized = true;
    }

    protected final boolean isBoundsInitialized() {
        return boundsInitialized;
    }

    @Override
    public final int getColor() {
        return fillColor;
    }

    @Override
    public final void setColor(int color) {
        // The Colorable color is the fill color, routed through setFillColor so an unchanged value
        // triggers no rebuild.
        setFillColor(color);
    }

    protected RectF getBoundsF() {
        // copyBounds returns a new Rect, so the caller may change the result freely.
        return new RectF(copyBounds());
    }

    static Bitmap getCachedBitmap(String key) {
        BitmapCache.CacheEntry entry = cache.get(key);
        return entry != null ? entry.bitmap : null;
    }

    /**
     * Each store puts a new entry holding a single field, so a bitmap and a drawable cannot share
     * a key; storing one replaces the other.
     */
    static void cacheBitmap(String key, Bitmap bmp) {
        BitmapCache.CacheEntry entry = new BitmapCache.CacheEntry();
        entry.bitmap = bmp;
        cache.put(key, entry);
    }

    static Drawable getCachedDrawable(String key) {
        BitmapCache.CacheEntry entry = cache.get(key);
        return entry != null ? entry.drawable : null;
    }

    static void cacheDrawable(String key, Drawable drawable) {
        BitmapCache.CacheEntry entry = new BitmapCache.CacheEntry();
        entry.drawable = drawable;
        cache.put(key, entry);
    }

    /**
     * The key covers the bounds size, all three slot objects as strings, the fill color and the
     * stroke style, so two instances with equal values get the same cached drawable.
     */
    String buildCacheKey() {
        Rect bounds = getBounds();
        return "border-" + bounds.width() + "-" + bounds.height()
                + "-" + widthValues
                + "-" + radiusValues
                + "-" + colorValues
                + "-" + fillColor
                + "-" + strokeStyle;
    }
}
