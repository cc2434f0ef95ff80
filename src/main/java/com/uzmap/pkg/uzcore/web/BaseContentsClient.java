/*
 * Receives a page web view's load callbacks and passes most of them to the WebContainer for its
 * context; page start and page finish go to the view itself instead. Views are cast to
 * WebViewHost, and on finish to NativeComponent, so the client needs a view that is both.
 */
package com.uzmap.pkg.uzcore.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.component.NativeComponent;

/**
 * Hands the load events of a page web view to the WebContainer of its context.
 */
public class BaseContentsClient extends WebViewClient {

    protected final WebContainer container;
    protected final boolean interceptEnabled;

    BaseContentsClient(Context context, boolean interceptEnabled, String tag) {
        this.container = WebContainer.getInstance(context);
        this.interceptEnabled = interceptEnabled;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ((WebViewHost) view).onPageStarted(url, favicon, false);
    }

    /**
     * The cast throws for a view that is not a NativeComponent.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        ((NativeComponent) view).onPageFinished(url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The container's answer is returned as is; true keeps WebView from loading the URL
        // itself.
        return container.shouldOverrideUrl((WebViewHost) view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        container.onReceivedError((WebViewHost) view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // An error the host does not take is refused, as the web view itself would.
        if (!container.onReceivedSslError(handler, error)) {
            handler.cancel();
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Only the URL is passed on, not the view that loads it.
        container.onLoadResource(url);
    }
}
