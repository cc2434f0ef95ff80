package com.uzmap.pkg.uzcore.state;

/**
 * Watches the load state of a web view.
 */
public interface WebViewStateListener {
}
