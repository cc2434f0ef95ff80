package com.uzmap.pkg.uzcore.ui;

/**
 * A view that hosts a page's web view.
 */
public interface PageHost {
}
