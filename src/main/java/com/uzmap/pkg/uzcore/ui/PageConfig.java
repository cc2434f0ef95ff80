/*
 * Holds how a page host is built; the mode is 1, the web view, until setMode changes it.
 */
package com.uzmap.pkg.uzcore.ui;

/**
 * How a page host is built: mode 0 runs the page in the native engine, 1 in a web view.
 */
public class PageConfig {

    private int mode = 1;

    public void setMode(int mode) {
        this.mode = mode;
    }
}
