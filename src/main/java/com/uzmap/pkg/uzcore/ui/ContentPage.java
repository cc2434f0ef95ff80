package com.uzmap.pkg.uzcore.ui;

/**
 * The content a window shows under its bars.
 */
public interface ContentPage {

    /**
     * True while the content moves by itself (an animation or a refresh runs).
     */
    boolean isBusy();
}
