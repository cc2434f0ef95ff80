package com.dorrobex.canvas.context;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dorrobex.a.i.a.e.canvas.Matrix;
import com.dorrobex.a.i.a.e.canvas.PathBuilder;

/**
 * A path that keeps track of the last point added to it.
 */
public class TrackedPath extends Path implements PathBuilder {

    /**
     * One mutable object; getPosition returns it, so callers see later updates.
     */
    private PathBuilder.Point lastPoint = new PathBuilder.Point();

    private Matrix transform;

    public TrackedPath(Matrix transform) {
        super();
        this.transform = transform;
    }

    public final void drawOn(Canvas c, Paint paint) {
        c.drawPath(this, paint);
    }

    /**
     * Replaces the matrix reference only; points already in the path are unchanged.
     */
    public final void setTransform(Matrix transform) {
        this.transform = transform;
    }

    /**
     * Adding a rectangle leaves the last point unchanged.
     */
    @Override
    public void addRect(float left, float top, float right, float bottom, Direction dir) {
        super.addRect(left, top, right, bottom, dir);
    }

    @Override
    public final void lineTo(float x, float y) {
        super.lineTo(x, y);
        updateLastPoint(x, y);
    }

    @Override
    public final void moveTo(float x, float y) {
        super.moveTo(x, y);
        updateLastPoint(x, y);
    }

    /**
     * The end point, not the control point, becomes the last point.
     */
    @Override
    public final void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        updateLastPoint(x2, y2);
    }

    @Override
    public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        super.cubicTo(x1, y1, x2, y2, x3, y3);
        updateLastPoint(x3, y3);
    }

    @Override
    public final void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle,
                            boolean forceMoveTo) {
        super.arcTo(left, top, right, bottom, startAngle, sweepAngle, forceMoveTo);
        // The oval's bottom-right corner is recorded as the last point, not where the arc ends.
        updateLastPoint(right, bottom);
    }

    /**
     * The PathBuilder form: the angles are in radians.
     */
    @Override
    public final void arcTo(RectF oval, float startAngle, float sweepAngle) {
        super.arcTo(oval, (float) Math.toDegrees(startAngle), (float) Math.toDegrees(sweepAngle));
        updateLastPoint(oval.right, oval.bottom);
    }

    @Override
    public final void arcTo(RectF oval, float startAngle, float sweepAngle, boolean forceMoveTo) {
        super.arcTo(oval, startAngle, sweepAngle, forceMoveTo);
        updateLastPoint(oval.right, oval.bottom);
    }

    @Override
    public void addCircle(float x, float y, float radius, Direction dir) {
        super.addCircle(x, y, radius, dir);
        // The bottom-right corner of the circle's bounds becomes the last point.
        updateLastPoint(x + radius, y + radius);
    }

    @Override
    public void close() {
        // Closing leaves the last point unchanged.
        super.close();
    }


    @Override
    public final Point getPosition() {
        return lastPoint;
    }

    private final void updateLastPoint(float x, float y) {
        lastPoint.x = x;
        lastPoint.y = y;
    }
}
