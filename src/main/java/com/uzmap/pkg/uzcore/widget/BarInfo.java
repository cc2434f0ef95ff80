/*
 * Plain holder of whether a bar is hidden and of its height.
 */
package com.uzmap.pkg.uzcore.widget;

/**
 * What a page may know of a bar: whether it is hidden and its height.
 */
public class BarInfo {

    public boolean hidden;
    public int height;
}
