/*
 * A window closes with animation unless animated is set to false.
 */
package com.uzmap.pkg.uzcore.uzmodule.params;

/**
 * How a window closes.
 */
public class CloseOptions {

    public boolean animated = true;
}
