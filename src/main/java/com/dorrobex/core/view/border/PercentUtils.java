/*
 * Caps a corner radius by the box: for 100 x 40, a radius of 30 becomes 20, while 12 stays 12.
 */
package com.dorrobex.core.view.border;

/**
 * Resolves corner radii against the size of the box they round.
 */
public final class PercentUtils {

    private PercentUtils() {
    }

    /** A radius limited to half the shorter side, as CSS does, so a large radius gives a pill or circle. */
    public static float resolve(int width, int height, float radius) {
        return Math.min(radius, Math.min(width, height) / 2f);
    }
}
