package com.uzmap.pkg.uzcore.uzmodule.bridge;

/**
 * The history a page starts with.
 */
public class PageHistory {
}
