/*
 * ViewClient receives web view engine callbacks and relays them to up to two optional listeners:
 * an APIListener that gets the provider object, and a ChromeListener that gets the URL and the
 * view's toString() text. For decisions that return a boolean, the first listener that handles the
 * request wins; otherwise false goes back to the engine. The client registers itself with
 * AppConfig when it is constructed, and destroy() must be called to unregister it and to drop the
 * WebShare handlers added with the chrome listener. It also caches the content view's measured
 * size until an orientation change clears it, and passes HTML5 and network events into the view
 * when that view is a SuperWebview.
 */
package com.uzmap.pkg.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.evdavex.core.app.ActivityProvider;
import com.evdavex.log.LogConfig;
import com.evdavex.sdk.OptResult;
import com.evdavex.sdk.ViewEntity;
import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.WebViewEventListener;
import com.uzmap.pkg.uzcore.ViewBounds;
import com.uzmap.pkg.uzcore.LaunchViewParams;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.widget.CustomViewHolder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.dorrobex.engine.util.DensityUtils;

import org.json.JSONObject;

/**
 * Many engine requests (reboot, keep screen on, launch view, custom view hiding and others) are
 * answered here with a fixed false and no side effects.
 */
final class ViewClient implements WebViewEventListener, WebContainer.WebContainerListener {

    /**
     * Optional; every forwarding method checks it for null first, and where it is consulted first
     * its true result stops the chrome listener from being asked.
     */
    private APIListener apiListener;

    /**
     * Optional; also added to WebShare as path and debug handler in setChromeListener and removed
     * again in destroy.
     */
    private ChromeListener chromeListener;

    /**
     * requestAppInImmerseState and the visual size methods call this view without a null check, so
     * they rely on a non-null view.
     */
    private final View contentView;

    /**
     * When true, onCreateWindow and onCloseWindow return false without consulting the chrome
     * listener.
     */
    private boolean innerMode;

    /**
     * Cached height in pixels; -1 marks it as unmeasured, and any value of zero or less makes the
     * next request measure again.
     */
    private int visualHeight = -1;

    /**
     * Cached width in pixels, with the same -1 and non-positive rules as visualHeight.
     */
    private int visualWidth = -1;

    /**
     * Filled on the first requestVisualWinRect call that finds it empty and then returned
     * unchanged.
     */
    private ViewBounds visualWinRect;

    /**
     * Null means no explicit setting, so requestAppInImmerseState falls back to the view's
     * position in the window.
     */
    private Boolean immerseState = null;

    public ViewClient(View contentView) {
        this.contentView = contentView;
        this.visualWinRect = new ViewBounds(DensityUtils.density);
        // Registration here is balanced by the unregister call in destroy().
        AppConfig.get().register(this);
    }

    public void setApiListener(APIListener client) {
        apiListener = client;
    }

    /**
     * The handlers are added for whatever listener is set; destroy removes them only for the
     * listener held at that time.
     */
    public void setChromeListener(ChromeListener listener) {
        chromeListener = listener;
        if (chromeListener != null) {
            WebShare.addPathHandler(chromeListener);
            WebShare.addDebugHandler(chromeListener);
        }
    }

    public void setImmerseState(Boolean immerseState) {
        this.immerseState = immerseState;
    }

    public final void setInnerMode(boolean inner) {
        this.innerMode = inner;
    }

    @Override
    public void onReceivedPageTitle(WebViewProvider view, String title) {
        if (apiListener != null) {
            apiListener.onReceivedTitle(view, title);
        }
        if (chromeListener != null) {
            chromeListener.onReceivedTitle(title);
        }
    }

    @Override
    public void deliverConsoleMessage(ConsoleMessage message) {
        if (apiListener != null) {
            apiListener.onConsoleMessage(message);
        }
    }

    @Override
    public void deliverProgressChanged(WebViewProvider view, int newProgress) {
        if (apiListener != null) {
            apiListener.onProgressChanged(view, newProgress);
        }
        if (chromeListener != null) {
            chromeListener.onProgressChanged(newProgress);
        }
    }

    @Override
    public void deliverPageStarted(WebViewProvider view, String url, Bitmap icon) {
        if (apiListener != null) {
            apiListener.onPageStarted(view, url, icon);
        }
        if (chromeListener != null) {
            chromeListener.onPageStarted(url, view.toString());
        }
    }

    @Override
    public void deliverPageFinished(WebViewProvider view, String url) {
        if (apiListener != null) {
            apiListener.onPageFinished(view, url);
        }
        if (chromeListener != null) {
            chromeListener.onPageFinished(url, view.toString());
        }
    }

    @Override
    public void onFirstPageFinish() {
    }

    @Override
    public void deliverHtml5Event(WebViewHost client, String eventName, Object object) {
        WebViewProvider webView = client.getProvider();
        for (Html5EventListener listener : APIEventCenter.get().getEventListeners(client.getContext())) {
            if (listener.matching(eventName)) {
                listener.onReceive(webView, object);
            }
        }

        if (contentView != null && (contentView instanceof SuperWebview)) {
            JSONObject obj = null;
            if (object != null && (object instanceof JSONObject)) {
                obj = (JSONObject) object;
            }
            if (eventName == null) {
                return;
            }
            ((SuperWebview) contentView).sendEventToHtml5(eventName, obj);
        }
    }

    @Override
    public boolean requestShouldOverrideUrlLoading(WebViewProvider view, String url) {
        boolean result = false;
        if (apiListener != null) {
            result = apiListener.shouldOverrideUrlLoading(view, url);
            if (result) {
                return true;
            }
        }
        if (chromeListener != null) {
            result = chromeListener.shouldOverrideUrlLoading(url, view.toString());
        }
        return result;
    }

    @Override
    public boolean requestShouldForbiddenAccess(String host, String module, String api) {
        if (apiListener == null) {
            return false;
        }
        return apiListener.shouldForbiddenAccess(host, module, api);
    }

    @Override
    public boolean requestNativeAccess(WebViewProvider provider, UZModuleContext context) {
        if (apiListener == null) {
            return false;
        }
        return apiListener.onHtml5AccessRequest(provider, context);
    }

    @Override
    public void deliverJsError(String message) {
    }

    @Override
    public boolean deliverReceivedError(WebViewHost client, int errorCode, String description, String failingUrl) {
        if (apiListener != null && apiListener.onReceivedError(client.getProvider(), errorCode, description, failingUrl)) {
            return true;
        }
        if (chromeListener != null) {
            return chromeListener.onReceivedError(errorCode, description, failingUrl);
        }
        return false;
    }

    @Override
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
        return result;
    }

    @Override
    public void onNetworkChanged(boolean connected, String type) {
        if (contentView != null && (contentView instanceof SuperWebview)) {
            ((SuperWebview) contentView).onNetworkChanged(connected, type);
        }
    }

    @Override
    public boolean requestRebootApp(String any) {
        return false;
    }

    @Override
    public void requestAppidle(boolean start, int timeout) {
    }

    public boolean requestAppInForeground() {
        return false;
    }

    @Override
    public boolean requestAppInImmerseState() {
        if (immerseState != null) {
            return immerseState.booleanValue();
        }

        // Without an explicit setting, treat a view placed at the very top of the window as immersive
        int[] location = new int[2];
        contentView.getLocationInWindow(location);
        if (location[1] <= 5) {
            return true;
        }
        return false;
    }

    @Override
    public boolean requestStartActivity(Intent intent, int requestCode, boolean needresult) {
        if (contentView != null) {
            Context context = contentView.getContext();
            if (!needresult) {
                context.startActivity(intent);
            } else {
                Activity activity = ActivityProvider.getActivity(context);
                if (activity == null) {
                    LogConfig.error("ViewClient requestStartActivity but Context not a Activity");
                    return false;
                }
                activity.startActivityForResult(intent, requestCode);
            }
        }
        return false;
    }

    @Override
    public boolean requestShowCustomView(CustomViewHolder fullView, int requestedOrientation) {
        return false;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onShowFileChooser(filePathCallback, fileChooserParams);
        }
        return result;
    }

    @Override
    public boolean onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        return result;
    }

    @Override
    public boolean onJsAlert(String url, String message, JsResult result) {
        boolean handled = false;
        if (chromeListener != null) {
            handled = chromeListener.onJsAlert(url, message, result);
        }
        return handled;
    }

    @Override
    public View getVideoLoadingProgressView() {
        View view = null;
        if (chromeListener != null) {
            view = chromeListener.getVideoLoadingProgressView();
        }
        return view;
    }

    @Override
    public void onLoadResource(String url) {
        if (chromeListener != null) {
            chromeListener.onLoadResource(url);
        }
    }

    @Override
    public boolean onReceivedSslError(SslErrorHandler handler, SslError error) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onReceivedSslError(handler, error);
        }
        return result;
    }

    @Override
    public void onRequestFocus(View view) {
        if (chromeListener != null) {
            chromeListener.onRequestFocus(view);
        }
    }

    @Override
    public boolean onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onShowCustomView(view, requestedOrientation, callback);
        }
        return result;
    }

    @Override
    public boolean onHideCustomView() {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onHideCustomView();
        }
        return result;
    }

    @Override
    public boolean onCreateWindow(ViewEntity entity, OptResult opt) {
        if (innerMode) {
            return false;
        }
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onCreateWindow(entity, opt);
        }
        return result;
    }

    @Override
    public boolean onCloseWindow(ViewEntity entity) {
        if (innerMode) {
            return false;
        }
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onCloseWindow(entity);
        }
        return result;
    }

    @Override
    public boolean requestFinishApp(boolean silent) {
        ViewEntity view = new ViewEntity();
        view.silent = silent;
        return onCloseApp(view);
    }

    public boolean onCloseApp(ViewEntity entity) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onCloseApp(entity);
        }
        return result;
    }

    @Override
    public boolean requestForceFinishAppWidthAlert(String title, String msg, String btnText) {
        return false;
    }

    @Override
    public boolean requestFullScreen(boolean fullScreen, boolean hideNavigation) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onRequestFullScreen(fullScreen, hideNavigation);
        }
        return result;
    }

    @Override
    public boolean requestOrientation(int orientation) {
        boolean result = false;
        if (chromeListener != null) {
            result = chromeListener.onRequestOrientation(orientation);
            if (result) {
                onScreenOrientationChanged();
                return true;
            }
        }

        if (contentView != null && (contentView instanceof SuperWebview)) {
            Context context = contentView.getContext();
            Activity activity = ActivityProvider.getActivity(context);
            if (activity == null) {
                return false;
            }

            int oldOrientation = activity.getRequestedOrientation();
            if (oldOrientation == orientation) {
                return false;
            }

            activity.setRequestedOrientation(orientation);
            onScreenOrientationChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean requestConnectivityListen(boolean enable) {
        AppConfig.get().setConnectivityListen(enable);
        return true;
    }

    @Override
    public boolean requestKeepScreenOn(boolean keep) {
        return false;
    }

    @Override
    public boolean requestRemoveLaunchView(boolean force, LaunchViewParams params) {
        return false;
    }

    @Override
    public boolean requestShowLaunchView(boolean force, LaunchViewParams params) {
        return false;
    }

    @Override
    public boolean requestHandlderIntent(String eventType) {
        return false;
    }

    @Override
    public boolean requestHideCustomView() {
        return false;
    }

    @Override
    public int requestVisualHeight(boolean todip) {
        int height;
        if (visualHeight > 0) {
            height = visualHeight;
        } else {
            height = contentView.getBottom() - contentView.getTop();
            visualHeight = height;
        }

        if (todip) {
            height = DensityUtils.pxToDp(height);
        }

        // The debug string is built only when logging is enabled, and it records the height along
        // with the raw top and bottom values.
        if (LogConfig.enabled) {
            LogConfig.debug(new StringBuilder("SuperWebview@").append(this.hashCode()).append(" requestVisualHeight: ").append(height).append(", ").append(contentView.getTop()).append(", ").append(contentView.getBottom()).toString());
        }

        return height;
    }

    @Override
    public int requestVisualWidth(boolean todip) {
        int width;
        if (visualWidth > 0) {
            width = visualWidth;
        } else {
            width = contentView.getRight() - contentView.getLeft();
            visualWidth = width;
        }

        if (todip) {
            width = DensityUtils.pxToDp(width);
        }

        if (LogConfig.enabled) {
            LogConfig.debug(new StringBuilder("SuperWebview@").append(this.hashCode()).append(" requestVisualWidth: ").append(width).append(", ").append(contentView.getLeft()).append(", ").append(contentView.getRight()).toString());
        }

        return width;
    }

    public ViewBounds requestVisualWinRect(boolean todip) {
        // Once the rect is non-empty it is returned as is, whatever todip says now, so the scale
        // chosen on the first fill stays. The rect is not cleared by orientation changes.
        if (!visualWinRect.isEmpty()) {
            return visualWinRect;
        }

        if (!todip) {
            // A scale of 0 is used for pixel bounds and the display density for dip bounds; this
            // is set before setBounds reads the view.
            visualWinRect.setScale(0.0F);
        } else {
            visualWinRect.setScale(DensityUtils.density);
        }

        visualWinRect.setBounds(contentView);
        return visualWinRect;
    }

    private void onScreenOrientationChanged() {
        // Resetting to -1 forces the next visual size request to measure the view again with its
        // new layout.
        visualHeight = -1;
        visualWidth = -1;
    }

    @Override
    public boolean onPrivacyAgreed() {
        return false;
    }

    public final void destroy() {
        // Undoes the WebShare registration and the AppConfig registration made in the constructor.
        // The client should not receive callbacks after this call.
        if (this.chromeListener != null) {
            WebShare.removePathHandler(this.chromeListener);
            WebShare.removeDebugHandler(this.chromeListener);
        }
        AppConfig.get().unregister(this);
    }

    @Override
    public void onDownloadComplete(Intent intent) {
    }

    @Override
    public void onHomeKeyPress(Intent intent) {
    }

}
