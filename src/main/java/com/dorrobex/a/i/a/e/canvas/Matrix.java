/*
 * Holds an immutable 2D affine transform. multiply combines two transforms into a new one and
 * never changes either input.
 */
package com.dorrobex.a.i.a.e.canvas;

/**
 * A 2D transform in the canvas order (a, b, c, d, e, f): x' = a*x + c*y + e, y' = b*x + d*y + f.
 */
public class Matrix {

    public final float a, b, c, d, e, f;

    /**
     * The identity.
     */
    public Matrix() {
        this(1, 0, 0, 1, 0, 0);
    }

    public Matrix(float a, float b, float c, float d, float e, float f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
    }

    /**
     * first then second applied to a point's coordinates: the matrix product first x second.
     */
    public static Matrix multiply(Matrix first, Matrix second) {
        // The result maps a point p to first(second(p)). For example, first as translate
        // (1,0,0,1,10,0) and second as scale (2,0,0,2,0,0) give (2,0,0,2,10,0). That sends (1,1)
        // to (12,2): the point is scaled first, then translated.
        return new Matrix(first.a * second.a + first.c * second.b,
                first.b * second.a + first.d * second.b,
                first.a * second.c + first.c * second.d,
                first.b * second.c + first.d * second.d,
                first.a * second.e + first.c * second.f + first.e,
                first.b * second.e + first.d * second.f + first.f);
    }
}
