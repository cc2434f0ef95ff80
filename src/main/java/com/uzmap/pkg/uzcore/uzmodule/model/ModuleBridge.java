package com.uzmap.pkg.uzcore.uzmodule.model;

/**
 * The modules a page controller hands its pages.
 */
public class ModuleBridge {
}
