/*
 * Lists the image element's display modes, each tying its text name to the ImageView ScaleType it
 * uses and a Gravity value. ImageAttributeUpdater picks a mode from the mode attribute.
 * ImageWidget applies its scale type and, for positional modes, its gravity, which also turns on
 * clipping in onDraw.
 */
package com.dorrobex.image.view;

import android.view.Gravity;
import android.widget.ImageView.ScaleType;

enum ScaleMode {

    SCALE_TO_FILL("scaleToFill", ScaleType.FIT_XY, 0),
    ASPECT_FIT("aspectFit", ScaleType.FIT_CENTER, 0),
    ASPECT_FILL("aspectFill", ScaleType.CENTER_CROP, 0),
    WIDTH_FIX("widthFix", ScaleType.FIT_XY, 0),
    HEIGHT_FIX("heightFix", ScaleType.FIT_XY, 0),
    /**
     * The positional modes all scale FIT_XY and differ only in their non-zero gravity; every other
     * mode has gravity 0.
     */
    TOP("top", ScaleType.FIT_XY, Gravity.TOP | Gravity.CENTER_HORIZONTAL),
    BOTTOM("bottom", ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
    CENTER("center", ScaleType.FIT_XY, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL),
    LEFT("left", ScaleType.FIT_XY, Gravity.LEFT),
    RIGHT("right", ScaleType.FIT_XY, Gravity.RIGHT),
    TOP_LEFT("top left", ScaleType.FIT_XY, Gravity.TOP | Gravity.LEFT),
    TOP_RIGHT("top right", ScaleType.FIT_XY, Gravity.TOP | Gravity.RIGHT),
    BOTTOM_LEFT("bottom left", ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.LEFT),
    BOTTOM_RIGHT("bottom right", ScaleType.FIT_XY, Gravity.BOTTOM | Gravity.RIGHT),
    NONE("none", ScaleType.MATRIX, 0);

    // 模式的文本描述，即：scaleToFill, aspectFit, none等等
    private final String label;

    // 模式对应的ImageView中的缩放类型
    private final ScaleType scaleType;

    // 模式对应的重力属性
    private final int gravity;

    private ScaleMode(String label, ScaleType type, int gravity) {
        this.label = label;
        this.scaleType = type;
        this.gravity = gravity;
    }

    public final ScaleType getScaleType() {
        return scaleType;
    }

    public final int getGravity() {
        return gravity;
    }

    public final boolean matchesScaleType(ScaleType scaleType) {
        // setImageDrawable uses this to tell whether the scale type needs restoring; a null
        // argument gives false.
        return this.scaleType.equals(scaleType);
    }
}
