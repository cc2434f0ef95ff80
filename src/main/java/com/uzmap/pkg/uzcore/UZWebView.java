/*
 * Adds no members to BaseWebView; WebViewCore builds on it.
 */
package com.uzmap.pkg.uzcore;

public interface UZWebView extends BaseWebView {

}
