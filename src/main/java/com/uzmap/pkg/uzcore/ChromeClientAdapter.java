/*
 * Gives every WebContainerListener callback a do-nothing default, so a subclass in this package
 * overrides only the events it cares about. Each boolean callback answers false and
 * getVideoLoadingProgressView answers null. No handler, callback or result object passed in is
 * ever called here.
 */
package com.uzmap.pkg.uzcore;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;

/**
 * Adapter 实现 WebChromeClient 体功能扩展 不会有直接作用， 通过子类来直接调用
 */
abstract class ChromeClientAdapter implements WebContainer.WebContainerListener {

    @Override
    public boolean onDownloadStart(String url, String userAgent,
                                   String contentDisposition, String mimetype, long contentLength) {
        return false;
    }

    /**
     * Leaves filePathCallback uncalled. With WebChromeClient.onShowFileChooser, a true result
     * obliges the handler to call it, even with null.
     */
    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        return false;
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(String origin,
                                                      GeolocationPermissions.Callback callback) {
        return false;
    }

    /**
     * Neither proceeds nor cancels the SslErrorHandler, so this default leaves the decision to
     * whoever reads the false result.
     */
    @Override
    public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
        return false;
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result) {
        return false;
    }

    @Override
    public View getVideoLoadingProgressView() {
        return null;
    }

    @Override
    public void onLoadResource(String url) {
    }

    @Override
    public void onRequestFocus(View parent) {
    }

    @Override
    public boolean onShowCustomView(View view, int requestedOrientation,
                                    WebChromeClient.CustomViewCallback callback) {
        return false;
    }

    /**
     * The OptResult callback is not invoked, so no window result is produced unless a subclass
     * supplies one.
     */
    @Override
    public boolean onCreateWindow(ViewEntity extra, OptResult callback) {
        return false;
    }

    @Override
    public boolean onHideCustomView() {
        return false;
    }

    @Override
    public boolean onCloseWindow(ViewEntity window) {
        return false;
    }

}
