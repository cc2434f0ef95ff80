/*
 * Declares the calls the page code makes on a web view, so it need not know which engine draws it:
 * loading, scripts, stopping and destroying.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;

import com.uzmap.pkg.intent.HeaderMap;

import java.util.Map;

/**
 * What every page web view offers, whatever engine draws it.
 */
public interface BaseWebView {

    String getCurrentUrl();

    String getUrl();

    Context getContext();

    void loadUrl(String url, Map<String, String> headers);

    void loadPage(String url, HeaderMap headers);

    void execScript(String frameName, String script);

    void stopLoading();

    void destroy();
}
