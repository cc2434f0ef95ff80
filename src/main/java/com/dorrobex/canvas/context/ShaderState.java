/*
 * Records a shader's colour stops, the size it covers and an accumulated affine transform, and
 * reports the axis-aligned box that the transformed size occupies. setSize and addTransform may
 * come in any order. Each edge getter maps a fresh copy of the size rectangle through the current
 * matrix on every call.
 */
package com.dorrobex.canvas.context;

import android.graphics.RectF;

import com.dorrobex.a.i.a.e.canvas.PathData;

import java.util.ArrayList;
import java.util.List;

/**
 * The state of the paint's shader between two draws: its values (such as colour stops), the size
 * it covers and the transforms applied to it. Its bounds are those of the size under the
 * transforms.
 */
class ShaderState implements PathData {

    private final List<Integer> values = new ArrayList<>();
    private final android.graphics.Matrix transform = new android.graphics.Matrix();
    private final RectF bounds = new RectF();

    @Override
    public List<Integer> getValues() {
        return values;
    }

    @Override
    public void setSize(int width, int height) {
        bounds.set(0, 0, width, height);
    }

    @Override
    public void addTransform(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY) {
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Matrix.setValues takes row-major order, so the arguments are rearranged: scaleX, skewX
        // and translateX form the first row, skewY, scaleY and translateY the second, then 0, 0,
        // 1.
        matrix.setValues(new float[]{scaleX, skewX, translateX, skewY, scaleY, translateY, 0, 0, 1});
        // preConcat multiplies the new matrix in on the right, so the latest transform acts first
        // on the size's points and earlier ones act after it.
        transform.preConcat(matrix);
    }

    private RectF mapped() {
        // The stored size is copied so that mapping never changes it.
        RectF rect = new RectF(bounds);
        transform.mapRect(rect);
        return rect;
    }

    @Override
    public float getLeft() {
        return mapped().left;
    }

    @Override
    public float getTop() {
        return mapped().top;
    }

    @Override
    public float getRight() {
        return mapped().right;
    }

    @Override
    public float getBottom() {
        return mapped().bottom;
    }
}
