/*
 * Holds mutable ARGB colour values for an action sheet, with defaults already in place.
 */
package com.evdavex.ui.dialog.sheet;

/**
 * The colours of an action sheet: the layer that dims what is behind it, its items normal and
 * pressed, their text normal and pressed, and its title.
 */
public class ButtonStyle {

    /**
     * An alpha of 0x66 (102 of 255, 40%) gives a translucent black.
     */
    public int layerColor = 0x66000000;
    public int itemNormalColor = 0xFFFFFFFF;
    public int itemPressColor = 0xFFE5E5E5;
    public int fontNormalColor = 0xFF000000;
    public int fontPressColor = 0xFF000000;
    public int titleFontColor = 0xFF8F8F8F;
}
