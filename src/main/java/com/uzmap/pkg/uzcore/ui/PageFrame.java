package com.uzmap.pkg.uzcore.ui;

/**
 * A page of a controller that holds several (a drawer's main page and its panes).
 */
public interface PageFrame extends PageController {
}
