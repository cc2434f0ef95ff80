/*
 * Plain holder of a widget's id and its debug flag.
 */
package com.uzmap.pkg.uzkit.data;

/**
 * A widget that pages belong to.
 */
public class UZWidgetInfo {

    public String id;
    public boolean debug;
}
