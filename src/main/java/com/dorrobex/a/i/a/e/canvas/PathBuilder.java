/*
 * Interface for building paths with float coordinates, plus a mutable Point type that getPosition
 * returns.
 */
package com.dorrobex.a.i.a.e.canvas;

import android.graphics.Path;
import android.graphics.RectF;

public interface PathBuilder {

    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void quadTo(float controlX, float controlY, float x, float y);

    void cubicTo(float controlX1, float controlY1, float controlX2, float controlY2, float x, float y);

    /**
     * Takes a bounding box and a start and sweep angle; the parameter names call the angles
     * radians.
     */
    void arcTo(RectF box, float fromRadians, float sweepRadians);

    void addCircle(float x, float y, float radius, Path.Direction direction);

    void addRect(float left, float top, float right, float bottom, Path.Direction direction);

    Point getPosition();

    class Point {

        public float x, y;

        /**
         * Starts at (0, 0) because float fields default to zero.
         */
        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

    }
}
