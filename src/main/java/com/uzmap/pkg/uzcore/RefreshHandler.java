/*
 * Lets callers poll whether a pull-to-refresh run has finished.
 */
package com.uzmap.pkg.uzcore;

/**
 * A pull-to-refresh run of a frame.
 */
public interface RefreshHandler {

    boolean isDone();
}
