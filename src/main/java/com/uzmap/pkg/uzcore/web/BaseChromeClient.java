/*
 * Receives a page web view's chrome callbacks and hands each one to the WebContainer for the same
 * context, which the constructor looks up once and every callback shares. The callbacks cast their
 * WebView to WebViewHost, so any other kind of view makes the cast throw. Where the container
 * declines a geolocation prompt or a custom view, the client answers the web view itself with a
 * refusal, so the page is not left waiting. requestPermission checks permissions against this
 * process and, on Android M and above, asks the Activity when one is missing.
 */
package com.uzmap.pkg.uzcore.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evdavex.sdk.ViewEntity;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;

/**
 * Hands the chrome events of a page web view to the WebContainer of its context, and asks the
 * Activity for the permissions a page needs.
 */
public class BaseChromeClient extends WebChromeClient {

    /**
     * Request code passed to Activity.requestPermissions for the permissions a page asks for.
     */
    private static final int PERMISSION_REQUEST = 0x5a;

    protected final Context context;
    protected final WebContainer container;
    /**
     * Protected so subclasses can hold the open file chooser; this class only ever clears it.
     */
    protected Object fileChooser;

    BaseChromeClient(Context context) {
        this.context = context;
        this.container = WebContainer.getInstance(context);
    }

    /**
     * Granted at once when the app holds every permission; otherwise the Activity asks the user
     * and the page is told it was refused for now.
     */
    protected boolean requestPermission(Uri origin, String[] permissions, PermissionCallback cb) {
        // Starts true and turns false on any permission this process and uid lack, so an empty
        // array counts as granted.
        boolean granted = true;
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // requestPermissions needs an Activity and API 23 (M); a plain Context or an older device
        // gets the refusal without a prompt.
        if (!granted && context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((Activity) context).requestPermissions(permissions, PERMISSION_REQUEST);
        }
        // The callback is answered here with the state found before any prompt, so the user's
        // choice does not reach it through this method; forever is always false.
        cb.onPermissionResult(origin, granted, false);
        return granted;
    }

    protected void cancelPermissionRequest() {
    }

    /**
     * The file chooser has answered its page; the next file input may open one again.
     */
    public void clearFileChooser() {
        fileChooser = null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Progress goes first to the frame view that holds the page, when there is one, and then
        // to the container in every case.
        BaseFrameView frame = ((WebViewHost) view).getFrame();
        if (frame != null) {
            frame.setProgress(newProgress);
        }
        container.onProgressChanged((WebViewHost) view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        ((WebViewHost) view).setTitle(title);
        container.onReceivedTitle((WebViewHost) view, title);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Maps console levels onto android.util.Log priorities: ERROR, WARNING and DEBUG to their
        // Log levels, and TIP, LOG or anything else to INFO.
        int level = Log.INFO;
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
            level = Log.ERROR;
        } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.WARNING) {
            level = Log.WARN;
        } else if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.DEBUG) {
            level = Log.DEBUG;
        }
        container.onConsoleMessage(level, consoleMessage.message(), consoleMessage);
        // Returning true tells WebView the message was handled, so it does not log the message
        // itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return container.onJsAlert(url, message, result);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // A false from the container means it will not answer, so the origin is denied here with
        // retain false.
        if (!container.onGeolocationPrompt(origin, callback)) {
            callback.invoke(origin, false, false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return container.getVideoLoadingProgressView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // When the container cannot show the view, onCustomViewHidden tells the web view at once
        // that the view is gone.
        if (!container.onShowCustomView(view, -1, callback)) {
            callback.onCustomViewHidden();
        }
    }

    @Override
    public void onHideCustomView() {
        container.onHideCustomView();
    }

    @Override
    public void onRequestFocus(WebView view) {
        container.onRequestFocus(view);
    }

    @Override
    public void onCloseWindow(WebView window) {
        // Only the page URL is filled into the entity handed to the container.
        ViewEntity entity = new ViewEntity();
        entity.url = ((WebViewHost) window).getPageUrl();
        container.onCloseWindow(entity);
    }
}
