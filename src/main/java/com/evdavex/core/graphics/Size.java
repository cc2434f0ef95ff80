/*
 * An immutable pair of float dimensions; the units are whatever the caller uses.
 */
package com.evdavex.core.graphics;

/**
 * A width and a height.
 */
public final class Size {

    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
