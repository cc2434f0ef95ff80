/*
 * Drawing target for canvas operations. It exposes the Android Canvas and Paint, a Matrix, a path
 * builder and path data, together with methods for state, paths, fill, stroke and clip, fonts,
 * transforms, images and rectangles. Matrix is not imported, so it resolves to a type in this
 * package, not android.graphics.Matrix.
 */
package com.dorrobex.a.i.a.e.canvas;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public interface CanvasContext {

    Canvas getCanvas();

    Paint getPaint();

    Matrix getMatrix();

    PathBuilder getPath();

    void save();

    void restore();

    void beginPath();

    void closePath();

    void setFillColor(int color);

    int getFillColor();

    void setStrokeColor(int color);

    int getStrokeColor();

    void setLineWidth(float width);

    PathData getPathData();

    float getLineWidth();

    void setMiterLimit(float miterLimit);

    void fill();

    void stroke();

    void clip();

    void setFont(String font);

    String getFont();

    void translate(float tx, float ty);

    void rotate(float angle);

    void scale(float scaleX, float scaleY);

    /**
     * Both transform methods take the six affine values in the order scaleX, skewY, skewX, scaleY,
     * translateX, translateY.
     */
    void transform(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY);

    void setTransform(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY);

    /**
     * The source rect is in integer bitmap pixels, and the destination rect in float canvas units.
     */
    void drawImage(Bitmap image, Rect sri, RectF dri);

    void drawImage(Bitmap bitmap, float x, float y);

    /**
     * Both rect methods take edge coordinates, not a width and height.
     */
    void clearRect(float left, float top, float right, float bottom);

    void fillRect(float left, float top, float right, float bottom);

}
