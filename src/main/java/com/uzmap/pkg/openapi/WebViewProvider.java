package com.uzmap.pkg.openapi;

/**
 * The public handle of a page's web view, handed to the host's listeners; toString() names the
 * page.
 */
public interface WebViewProvider {
}
