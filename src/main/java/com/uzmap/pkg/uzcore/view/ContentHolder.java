package com.uzmap.pkg.uzcore.view;

/**
 * The native content a page controller shows besides its frames.
 */
public class ContentHolder {
}
