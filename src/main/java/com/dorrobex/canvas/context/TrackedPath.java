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
        super.addRect(x(left, top), y(left, top), x(right, bottom), y(right, bottom), dir);
    }

    @Override
    public final void lineTo(float x, float y) {
        super.lineTo(x(x, y), y(x, y));
        updateLastPoint(x, y);
    }

    @Override
    public final void moveTo(float x, float y) {
        super.moveTo(x(x, y), y(x, y));
        updateLastPoint(x, y);
    }

    /**
     * The end point, not the control point, becomes the last point.
     */
    @Override
    public final void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x(x1, y1), y(x1, y1), x(x2, y2), y(x2, y2));
        updateLastPoint(x2, y2);
    }

    @Override
    public final void cubicTo(float x1, float y1, float x2, float y2, float x3, float y3) {
        super.cubicTo(x(x1, y1), y(x1, y1), x(x2, y2), y(x2, y2), x(x3, y3), y(x3, y3));
        updateLastPoint(x3, y3);
    }

    @Override
    public final void arcTo(float left, float top, float right, float bottom, float startAngle, float sweepAngle,
                            boolean forceMoveTo) {
        super.arcTo(x(left, top), y(left, top), x(right, bottom), y(right, bottom), startAngle, sweepAngle,
                forceMoveTo);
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
        super.addCircle(x(x, y), y(x, y), radius, dir);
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

    /**
     * A point's x through the path's matrix; the RectF forms of arcTo reach Path's corner form, which
     * is transformed here, so they are not transformed again.
     */
    private float x(float x, float y) {
        return transform.a * x + transform.c * y + transform.e;
    }

    private float y(float x, float y) {
        return transform.b * x + transform.d * y + transform.f;
    }

    private final void updateLastPoint(float x, float y) {
        lastPoint.x = x;
        lastPoint.y = y;
    }
}
