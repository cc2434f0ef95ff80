/*
 * Carries a recording's width, height and orientation as plain public fields.
 */
package com.dorrobex.media.camera;

/**
 * The size and rotation of a recording.
 */
public class RecordConfig {

    public int width;

    public int height;

    public int orientation;
}
