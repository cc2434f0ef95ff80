/*
 * Holds a page's fixed name and the name of its window or frame group, which is null until set.
 */
package com.uzmap.pkg.uzcore.ui;

/**
 * Names a page (frame) that a controller holds, and the window or frame group it sits in.
 */
public class PageRef {

    public final String name;
    public String windowName;

    public PageRef(String name) {
        this.name = name;
    }
}
