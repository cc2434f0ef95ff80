/*
 * Hosts the page container in an Activity and answers the container's app-level requests through
 * HostListener. Each permission request gets a fresh code that maps to the caller's listener until
 * its result arrives, and the PermissionHandler hears every result before that listener.
 * HostListener holds the activity and its root layout and applies window flags, orientation and
 * activity starts directly. It keeps the launch view and the JavaScript error dialog as its own
 * state, and most of its other requests return false or do nothing.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;

import com.dorrobex.engine.util.DensityUtils;
import com.evdavex.core.permission.PermissionListener;
import com.uzmap.pkg.drawable.DefaultDrawables;
import com.uzmap.pkg.openapi.WebViewProvider;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.widget.CustomViewHolder;
import com.uzmap.pkg.wifidebug.ErrorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Activity that shows the app's pages, and the listener through which their container asks it
 * for app-level things (finish, reboot, orientation, screen flags, activities).
 */
public class UZAppActivity extends Activity {

    /**
     * Name of the private preferences file where the privacy agreement is stored.
     */
    static final String PREFS = "uz_app";

    private final PermissionHandler permissionHandler = new PermissionHandler(this);
    private final SparseArray<PermissionListener> permissionListeners = new SparseArray<PermissionListener>();
    /**
     * Next request code: it starts at 0x100 and grows by one per request, so codes do not repeat
     * within one Activity instance.
     */
    private int permissionRequests = 0x100;

    /**
     * Asks the user for the permissions; the listener hears which were denied (when some were),
     * then which were granted.
     */
    public void requestPermissions(String[] permissions, PermissionListener listener) {
        int requestCode = permissionRequests++;
        // The listener is held under its code until onRequestPermissionsResult removes it.
        permissionListeners.put(requestCode, listener);
        // This is the platform's requestPermissions(String[], int), not a recursive call, since
        // the argument types differ.
        requestPermissions(permissions, requestCode);
    }

    /**
     * The permissions still denied get their rationale from the PermissionHandler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        // Splits by the parallel grant array: android.permission.CAMERA granted and
        // android.permission.ACCESS_FINE_LOCATION denied gives granted [CAMERA] and denied
        // [ACCESS_FINE_LOCATION].
        for (int i = 0; i < permissions.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        PermissionListener listener = permissionListeners.get(requestCode);
        // Removed before the callbacks run, so each caller's listener hears a given code at most
        // once.
        permissionListeners.remove(requestCode);
        // The handler always runs first, then the caller's listener; for each, denied comes before
        // granted, and granted is reported even when it is empty.
        for (PermissionListener l : new PermissionListener[] {permissionHandler, listener}) {
            if (l != null && !denied.isEmpty()) {
                l.onPermissionsDenied(requestCode, denied);
            }
            if (l != null) {
                l.onPermissionsGranted(requestCode, granted);
            }
        }
    }

    /**
     * The user has accepted the privacy terms that the start page shows; remembered across starts.
     */
    public void doPrivacyAgreed() {
        // apply writes asynchronously, so the call returns before the file is saved; nothing here
        // sets the flag back to false.
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("privacy_agreed", true).apply();
    }

    /**
     * Starts the Activity anew: the container and its pages are rebuilt.
     */
    protected void reboot() {
        // recreate runs the full destroy and create cycle, so any state the Activity does not save
        // is lost.
        recreate();
    }

    /**
     * Also hears the system's broadcasts that AppConfig hands on, while registered there.
     */
    public static class HostListener extends ChromeClientAdapter implements WebViewEventListener {

        private final UZAppActivity activity;
        private final RootLayout root;
        /**
         * Kept so that errors arriving while the dialog is open are appended to it rather than
         * opening a second one.
         */
        private ErrorDialog errorDialog;
        /**
         * Non-null exactly while this listener has a launch view in the root, which stops it from
         * being added or removed twice.
         */
        private View launchView;

        public HostListener(UZAppActivity activity, RootLayout root) {
            this.activity = activity;
            this.root = root;
        }

        @Override
        public void onNetworkChanged(boolean available, String type) {
            // Network changes are passed on to the container singleton for this activity.
            WebContainer.getInstance(activity).onNetworkChanged(available, type);
        }

        @Override
        public void onDownloadComplete(Intent intent) {
        }

        @Override
        public void onHomeKeyPress(Intent intent) {
        }

        @Override
        public boolean onPrivacyAgreed() {
            return false;
        }

        @Override
        public void onReceivedPageTitle(WebViewProvider holder, String title) {
        }

        @Override
        public void deliverConsoleMessage(ConsoleMessage consoleMessage) {
        }

        @Override
        public void onFirstPageFinish() {
        }

        @Override
        public void deliverProgressChanged(WebViewProvider holder, int progress) {
        }

        @Override
        public void deliverPageStarted(WebViewProvider holder, String url, Bitmap favicon) {
        }

        @Override
        public void deliverPageFinished(WebViewProvider holder, String url) {
        }

        @Override
        public void deliverHtml5Event(WebViewHost sender, String eventName, Object extra) {
        }

        @Override
        public void deliverJsError(String message) {
            // Errors arriving while the dialog shows are collected in it; once it is dismissed,
            // the next error opens a fresh dialog.
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.appendError(message);
                return;
            }
            errorDialog = new ErrorDialog(activity);
            errorDialog.initView(activity, message);
            errorDialog.show();
        }

        @Override
        public boolean deliverReceivedError(WebViewHost view, int errorCode, String description, String failingUrl) {
            return false;
        }

        @Override
        public boolean requestShouldOverrideUrlLoading(WebViewProvider holder, String url) {
            return false;
        }

        @Override
        public boolean requestShouldForbiddenAccess(String url, String module, String method) {
            return false;
        }

        @Override
        public boolean requestNativeAccess(WebViewProvider holder, UZModuleContext module) {
            return false;
        }

        @Override
        public boolean requestFinishApp(boolean anim) {
            // The activity is finished whatever anim says, and the request is always reported as
            // handled.
            activity.finish();
            return true;
        }

        @Override
        public boolean requestForceFinishAppWidthAlert(String title, String content, String btnLabel) {
            return false;
        }

        @Override
        public boolean requestRebootApp(String intent) {
            // Handled by restarting the whole Activity through recreate.
            activity.reboot();
            return true;
        }

        @Override
        public void requestAppidle(boolean idle, int interval) {
        }

        @Override
        public boolean requestAppInImmerseState() {
            // Immersive here means the layout reaches under the status bar, read from the decor
            // view's SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN bit; no other flag is consulted.
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            return (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
        }

        @Override
        public boolean requestConnectivityListen(boolean listen) {
            // The setting is stored in AppConfig, and this always reports success.
            AppConfig.get().setConnectivityListen(listen);
            return true;
        }

        @Override
        public boolean requestShowCustomView(CustomViewHolder view, int requestedOrientation) {
            return false;
        }

        @Override
        public boolean requestHideCustomView() {
            return false;
        }

        @Override
        public boolean requestOrientation(int classify) {
            // classify is passed straight through, so it must already be one of the platform's
            // screen orientation constants.
            activity.setRequestedOrientation(classify);
            return true;
        }

        @Override
        public boolean requestFullScreen(boolean full, boolean status) {
            if (full) {
                // FLAG_FULLSCREEN hides the status bar for this window; clearing it shows the bar
                // again.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            return true;
        }

        @Override
        public boolean requestKeepScreenOn(boolean on) {
            if (on) {
                // The screen stays on only while this Activity's window is visible.
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            return true;
        }

        @Override
        public boolean requestRemoveLaunchView(boolean showAnim, LaunchViewParams params) {
            if (launchView == null) {
                return false;
            }
            root.removeView(launchView);
            // Clearing the field lets a later requestShowLaunchView add a new one.
            launchView = null;
            return true;
        }

        @Override
        /**
         * The launch view is the splash image over the pages, until the page removes it.
         */
        public boolean requestShowLaunchView(boolean showAnim, LaunchViewParams params) {
            // Returning false while one is shown keeps at most one launch view in the root.
            if (launchView != null) {
                return false;
            }
            // A plain View with the splash drawable as its background, added last so that it draws
            // over the pages already in the root.
            launchView = new View(activity);
            launchView.setBackground(DefaultDrawables.getSplashBg(activity));
            root.addView(launchView);
            return true;
        }

        @Override
        public boolean requestHandlderIntent(String intent) {
            return false;
        }

        @Override
        public boolean requestStartActivity(Intent intent, int requestCode, boolean bringToFront) {
            // Always goes through startActivityForResult with the given code, so the result comes
            // back to this Activity.
            activity.startActivityForResult(intent, requestCode);
            return true;
        }

        @Override
        public int requestVisualHeight(boolean toDip) {
            // Measures the root layout, so the value is 0 before its first layout pass; with toDip
            // the pixel height is converted by pxToDp.
            return toDip ? DensityUtils.pxToDp(root.getHeight()) : root.getHeight();
        }

        @Override
        public int requestVisualWidth(boolean toDip) {
            // Same as the height: raw root width in pixels, or converted by pxToDp when toDip is
            // set.
            return toDip ? DensityUtils.pxToDp(root.getWidth()) : root.getWidth();
        }
    }
}
