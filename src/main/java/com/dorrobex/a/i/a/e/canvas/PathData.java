/*
 * Interface for path data: an integer value list, a size, an added six-value transform in
 * CanvasContext's order, and four bounding edges.
 */
package com.dorrobex.a.i.a.e.canvas;

import java.util.List;

public interface PathData {

    List<Integer> getValues();

    void setSize(int width, int height);

    void addTransform(float scaleX, float skewY, float skewX, float scaleY, float translateX, float translateY);

    float getLeft();

    float getTop();

    float getRight();

    float getBottom();
}
