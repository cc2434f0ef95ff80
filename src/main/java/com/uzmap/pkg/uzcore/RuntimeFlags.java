package com.uzmap.pkg.uzcore;

/**
 * Process-wide switches of the web views.
 */
public class RuntimeFlags {

    /**
     * D-pad (TV remote) navigation: keys go to the page as key codes.
     */
    public static boolean keyNavigation = false;
}
