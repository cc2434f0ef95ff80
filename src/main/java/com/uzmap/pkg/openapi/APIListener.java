/*
 * Callbacks through which a host follows a page's title, progress, loading and console output, and
 * decides on URL loads, errors, api access by host, module and api name, and HTML5 access
 * requests. Each page callback gets that page's handle, so one listener can serve several pages.
 */
package com.uzmap.pkg.openapi;

import android.graphics.Bitmap;
import android.webkit.ConsoleMessage;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * The host's listener for the pages of a SuperWebview. A true result means the host handled the
 * event.
 */
public interface APIListener {

    void onReceivedTitle(WebViewProvider view, String title);

    void onConsoleMessage(ConsoleMessage message);

    void onProgressChanged(WebViewProvider view, int progress);

    void onPageStarted(WebViewProvider view, String url, Bitmap favicon);

    void onPageFinished(WebViewProvider view, String url);

    boolean shouldOverrideUrlLoading(WebViewProvider view, String url);

    boolean shouldForbiddenAccess(String host, String module, String api);

    boolean onHtml5AccessRequest(WebViewProvider view, UZModuleContext context);

    boolean onReceivedError(WebViewProvider view, int errorCode, String description, String failingUrl);
}
