/*
 * Holds the corner radii and treats two values as equal when floatEquals says so; two nulls are
 * equal.
 */
package com.dorrobex.border;

/**
 * The radii of the four corners, in pixels.
 */
public class RadiusSlots extends BorderSlots<Float> {

    @Override
    protected boolean isEqual(Float t1, Float t2) {
        return t1 == null ? t2 == null : t2 != null && floatEquals(t1, t2);
    }
}
