package com.uzmap.pkg.uzcore.uzmodule.model;

/**
 * Options of one page (pane) of a controller.
 */
public class SideParams {
}
