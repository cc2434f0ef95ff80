/*
 * Declares a single callback method, run, that takes and returns nothing.
 */
package com.uzmap.pkg.uzcore;

public interface Action {
	public void run();
}
