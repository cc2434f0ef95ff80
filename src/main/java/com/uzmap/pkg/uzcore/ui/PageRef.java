package com.uzmap.pkg.uzcore.ui;

/**
 * Names a page (window) that a controller holds.
 */
public class PageRef {

    public String windowName;

    public PageRef(String windowName) {
        this.windowName = windowName;
    }
}
