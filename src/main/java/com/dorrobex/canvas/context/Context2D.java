package com.dorrobex.canvas.context;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;

import com.dorrobex.a.i.a.e.canvas.CanvasContext;
import com.dorrobex.a.i.a.e.canvas.Matrix;
import com.dorrobex.a.i.a.e.canvas.PathBuilder;
import com.dorrobex.a.i.a.e.canvas.PathData;
import com.dorrobex.canvas.data.Font;

import java.util.LinkedList;

/**
 * A 2D drawing context that renders onto a canvas view.
 */
public class Context2D implements CanvasContext {
    // Reference to the view from which this context was retrieved.
    private final CanvasView view;

    /**
     * save swaps this for a copy and stores the old object, so restore brings back the exact
     * Paint that was in use before the save.
     */
    private Paint paint;

    private LinkedList<SavedState> savedStates; // States stored by save() and taken back by restore().

    private int strokeColor = Color.BLACK;
    /**
     * Global alpha; the color getters multiply each color's own alpha by it, so 1 leaves colors
     * unchanged.
     */
    private float alpha = 1;
    private float lineWidth = 1;
    private int fillColor = Color.BLACK;
    private String fontName;

    /**
     * The same Matrix object is handed to the current path, so the path and this field stay in
     * step.
     */
    private Matrix transform;

    private TrackedPath path;

    private ShaderState paintState;

    public Context2D(CanvasView view) {
        this.view = view;
    }

    /**
     * Must run before any other call; paint, the state stack and the path are null until then. The
     * transform is reset before beginPath so the new path receives a non-null matrix.
     */
    public final void initialize(int width, int height) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(10.5f);
        paint.setTypeface(Font.DEFAULT_TYPEFACE);
        savedStates = new LinkedList<>();
        paintState = new ShaderState();
        resetTransform();
        beginPath();

        // Fields are set up first so they are ready once the view is sized.
        view.resize(width, height);
    }

    public final CanvasView getView() {
        return view;
    }

    @Override
    public final PathBuilder getPath() {
        return path;
    }

    @Override
    public final Matrix getMatrix() {
        return transform;
    }

    @Override
    public final Paint getPaint() {
        return paint;
    }

    /**
     * Returns the underlying Canvas object to operate on.
     *
     * @return The underlying Canvas object to operate on.
     */
    @Override
    public final Canvas getCanvas() {
        return view.getCanvas();
    }

    /**
     * Invalidate the canvas view.
     */
    public final void invalidateView() {
        view.invalidate();
    }

    public float measureText(String str) {
        return paint.measureText(str);
    }

    @Override
    public final void beginPath() {
        // Starts a fresh path carrying the current transform; the previous path is dropped.
        path = new TrackedPath(this.transform);
    }

    public final void draw() {
        // With no canvas nothing is drawn, and the shader is kept for the next call.
        Canvas canvas = view.getCanvas();
        if (canvas == null) {
            return;
        }
        resetTransform();

        path.drawOn(canvas, paint);

        // Drop the shader after drawing so it does not carry over to the next draw.
        if (paint.getShader() != null) {
            paint.setShader(null);
            paintState = new ShaderState();
        }
    }

    @Override
    public final void fill() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getFillColor());
        draw();
    }

    @Override
    public final void stroke() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(getStrokeColor());
        paint.setStrokeWidth(lineWidth);
        draw();
    }

    @Override
    public final void setMiterLimit(float miterLimit) {
        paint.setStrokeMiter(miterLimit);
    }

    @Override
    public final void closePath() {
        path.close();
    }

    @Override
    public final void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public final int getFillColor() {
        // Scale the color's own alpha by the global alpha.
        int alpha = Math.round(Color.alpha(fillColor) * this.alpha);
        // Example: a fill alpha of 200 with global alpha 0.5 gives 100.
        return ColorUtils.setAlphaComponent(fillColor, alpha);
    }

    @Override
    public final void setStrokeColor(int color) {
        strokeColor = color;
    }

    @Override
    public final int getStrokeColor() {
        // Scale the color's own alpha by the global alpha.
        int alpha = Math.round(Color.alpha(strokeColor) * this.alpha);
        return ColorUtils.setAlphaComponent(strokeColor, alpha);
    }

    public final void setAlpha(float alpha) {
        // Stored as given, not clamped; the getters multiply color alphas by it, so values outside
        // 0 to 1 give alpha outside 0 to 255.
        this.alpha = alpha;
    }

    @Override
    public final PathData getPathData() {
        return paintState;
    }

    @Override
    public final float getLineWidth() {
        return lineWidth;
    }

    @Override
    public final void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public void clip() {
        // Clips to the current path in canvas coordinates; only a canvas restore widens the clip
        // again.
        getCanvas().clipPath(path);
    }

    @Override
    public final void save() {
        // The canvas is saved first so both stacks grow together and restore can pop them as a
        // pair.
        getCanvas().save();

        SavedState state = new SavedState();
        state.mPaint = paint;
        state.strokeColor = strokeColor;
        state.fillColor = fillColor;
        state.lineWidth = lineWidth;
        state.mAlpha = alpha;
        state.fontName = fontName;

        savedStates.addLast(state);

        // Later paint changes go to this copy, leaving the stored Paint untouched.
        paint = new Paint(paint);
    }

    @Override
    public final void restore() {
        // With nothing saved, Canvas.restore or removeLast throws; either is rethrown as
        // IllegalStateException. The canvas is restored before the stored state is popped.
        try {
            getCanvas().restore();
            SavedState state = savedStates.removeLast();

            paint = state.mPaint;
            strokeColor = state.strokeColor;
            fillColor = state.fillColor;
            alpha = state.mAlpha;
            lineWidth = state.lineWidth;
            fontName = state.fontName;
        } catch (Exception e) {
            throw new IllegalStateException("Can not restore canvas state. There are no stored states in the GraphicalContext2D", e);
        }
    }

    @Override
    public final void setFont(String fontName) {
        this.fontName = fontName;
    }

    @Override
    public final String getFont() {
        return fontName;
    }

    @Override
    public final void scale(float x, float y) {
        // Scale, rotate and translate act on the Canvas matrix directly, not on the transform
        // field, and are undone by restore.
        getCanvas().scale(x, y);
    }

    @Override
    public final void rotate(float angle) {
        // Canvas.rotate takes degrees.
        getCanvas().rotate(angle);
    }

    @Override
    public final void translate(float x, float y) {
        getCanvas().translate(x, y);
    }

    @Override
    public final void transform(float a, float b, float c, float d, float e, float f) {
        // Composes with the current transform through Matrix.multiply, where setTransform replaces
        // it.
        Matrix newTransform = new Matrix(a, b, c, d, e, f);
        applyTransform(Matrix.multiply(transform, newTransform));
    }

    @Override
    public final void setTransform(float a, float b, float c, float d, float e, float f) {
        applyTransform(new Matrix(a, b, c, d, e, f));
    }

    private final void applyTransform(Matrix incomingTransform) {
        // Both the field and the path are updated so points added afterwards use the new matrix.
        this.transform = incomingTransform;
        path.setTransform(this.transform);
    }

    public final void resetTransform() {
        // Only the field is replaced; the current path keeps the matrix it already had.
        transform = new Matrix();
    }

    @Override
    public final void drawImage(Bitmap bitmap, Rect src, RectF dst) {
        Canvas canvas = getCanvas();

        if (canvas != null) {
            // Draws with the current paint, including any shader set on it.
            canvas.drawBitmap(bitmap, src, dst, getPaint());
        }
    }

    @Override
    public final void drawImage(Bitmap bitmap, float dx, float dy) {
        Canvas canvas = getCanvas();

        if (canvas != null) {
            canvas.drawBitmap(bitmap, dx, dy, getPaint());
        }
    }

    @Override
    public final void fillRect(float left, float top, float right, float bottom) {
        Canvas c = getCanvas();

        if (c != null) {
            c.drawRect(left, top, right, bottom, getPaint());
        }
    }

    @Override
    public final void clearRect(float left, float top, float right, float bottom) {
        Canvas canvas = getCanvas();
        Rect oldClip = canvas.getClipBounds();

        // Below Android O the clip is replaced outright. From O on, clipRect only intersects,
        // because replacing region ops are rejected for apps targeting Android P and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
            // CLEAR sets every pixel inside the clip to fully transparent, whatever the color
            // argument.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Restore clip.
            canvas.clipRect(oldClip, Region.Op.REPLACE);
        } else {
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Restore clip: an intersecting clip cannot widen it again.
            canvas.restore();
        }
    }

    /**
     * Snapshot taken by save. The transform, path and shader state are not part of it.
     */
    private class SavedState {

        Paint mPaint;
        int strokeColor;
        int fillColor;
        float mAlpha;
        float lineWidth;
        String fontName;
    }
}
