/*
 * Abstract callback set through which an embedded web view reports page, navigation, dialog,
 * permission, download and window events to the host. Subclasses implement most hooks.
 * Full-screen, close-window and close-app return false by default, and engine logging does nothing
 * by default. As a WebShare handler, the class routes WebShare resource requests into
 * shouldInterceptRequest and engine logs into onAcwLog. These two bridges are final, so subclasses
 * change behavior only by overriding the hooks they call.
 */
package com.uzmap.pkg.openapi;

import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.RESRequest;
import com.evdavex.sdk.RESResponse;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.sdk.WebShare;

public abstract class ChromeListener implements WebShare.DebugHandler, WebShare.PathHandler {

    /**
     * Returning null is the usual way to let a request load normally, but that depends on the
     * RESResponse consumer.
     */
    public abstract RESResponse shouldInterceptRequest(String url, String method);

    public abstract void onProgressChanged(int progress);

    public abstract void onReceivedTitle(String title);

    public abstract boolean shouldOverrideUrlLoading(String url, String method);

    public abstract boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback,
                                              WebChromeClient.FileChooserParams fileChooserParams);

    public abstract boolean onGeolocationPermissionsShowPrompt(String origin,
                                                               GeolocationPermissions.Callback callback);

    public abstract boolean onJsAlert(String url, String message, JsResult result);

    public abstract View getVideoLoadingProgressView();

    public abstract void onPageStarted(String url, String title);

    public abstract void onPageFinished(String url, String title);

    public abstract boolean onReceivedError(int errorCode, String description,
                                            String failingUrl);

    public abstract boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

    public abstract void onLoadResource(String url);

    public abstract boolean onReceivedSslError(SslErrorHandler handler, SslError error);

    public abstract void onRequestFocus(View result);

    public abstract boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    public abstract boolean onHideCustomView();

    public abstract boolean onRequestOrientation(int requestedOrientation);

    /**
     * Returns false by default; a subclass overrides it to take over full-screen changes.
     */
    public boolean onRequestFullScreen(boolean isFullScreen, boolean ignoreNavigation) {
        return false;
    }

    public abstract boolean onCreateWindow(ViewEntity view, OptResult result);

    /**
     * Returns false by default, as onCloseApp does, unless a subclass overrides it.
     */
    public boolean onCloseWindow(ViewEntity view) {
        return false;
    }

    public boolean onCloseApp(ViewEntity view) {
        return false;
    }

    @Override
    public final RESResponse handle(RESRequest request) {
        // Only the URL is forwarded. The method is always given as an empty string, so overrides
        // cannot tell methods apart on this path.
        return shouldInterceptRequest(request.getUrl(), "");
    }

    @Override
    public final void onEngineLog(int level, String message) {
        // Engine log messages are passed to onAcwLog with level and text unchanged.
        onAcwLog(level, message);
    }

    /**
     * Does nothing by default, so engine logs are dropped unless a subclass overrides this.
     */
    public void onAcwLog(int level, String message) {

    }
}
