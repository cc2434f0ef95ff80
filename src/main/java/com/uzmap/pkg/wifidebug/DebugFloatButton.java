/*
 * A draggable floating button, added directly to the activity's WindowManager, that controls
 * wireless debugging. Dragging moves it, and on release it snaps to the left or right edge. A
 * short tap opens a device chooser, or reboots the app if it is still loading. Chosen or supplied
 * ws addresses are stored in DebugAddressStore and handed to the WifiConnector singleton. That
 * connector reports back through debugListener to swap the icon, show progress, open URLs, or save
 * start info and reboot. startDebugSession sets the ips, port and module callback that the state
 * listener uses for retries and reports.
 */
package com.uzmap.pkg.wifidebug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.evdavex.core.MainHandler;
import com.evdavex.core.app.ActivityProvider;
import com.evdavex.core.graphics.Size;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.drawable.BitmapLoader;
import com.uzmap.pkg.extension.util.StatusBarUtil;
import com.uzmap.pkg.extension.view.FloatingView;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ToastUtil;
import com.uzmap.pkg.uzcore.path.PathManager;
import com.uzmap.pkg.uzcore.util.SizeCalculator;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.net.URI;

import org.json.JSONArray;

/**
 * 无线调试悬浮按钮
 */
public class DebugFloatButton extends FloatingView implements Runnable {

    /**
     * State 1 means connected and 0 means disconnected, with the ip and port that reported it.
     * Only one listener is held, and the constructor installs its own.
     */
    public interface StateListener {
        public void onStateChanged(int state, String ip, String port);
    }

    /**
     * Built by the first getInstance call with that call's activity; activities passed to later
     * calls are ignored.
     */
    private static DebugFloatButton instance;

    private Activity activity;
    private DisplayMetrics metrics;
    /**
     * The latest raw touch position, with the status bar height taken off rawY. moveWithTouch
     * centers the window on this point.
     */
    private float rawX, rawY;
    private int statusBarHeight;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private boolean attached;
    private int touchSlop;

    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Set once a move passes touchSlop. A release within 400 ms while this is still false counts
     * as a tap.
     */
    private boolean moved;
    private float downX, downY;
    private long downTime;

    private String appId;
    private String connectedIcon;
    private String disconnectedIcon;
    /**
     * The side the button sits on. It starts true because the window first opens flush with the
     * right edge.
     */
    private boolean snappedRight = true;
    /**
     * How many dp run pushes the button past its edge once the hide delay ends; 0 keeps it flush.
     */
    private int edgeOffset = 0;
    private TipDialog tipDialog;
    private StateListener listener;
    private boolean wasConnected = false;

    /**
     * ips, port and callback come from startDebugSession. The state listener walks ips to retry
     * and sends its reports to callback.
     */
    private JSONArray ips;
    private String port;
    private int scaleMode = 3;
    private UZModuleContext callback;

    /**
     * Milliseconds before run dims or tucks away the button. setIcon raises any value at or below
     * 2000 to 5000.
     */
    private int fadeDelay = 5000;

    /**
     * Gets the address picked in DeviceChooser and applies the same rule as connectTo. If it
     * equals the stored address and a connection is live, only a toast is shown. Otherwise the
     * address is stored and a new connection starts.
     */
    private DeviceChooser.DeviceSelectListener deviceListener = new DeviceChooser.DeviceSelectListener() {
        @Override
        public void onDeviceSelected(String address) {
            String oldAddress = DebugAddressStore.getInstance(getContext()).getTcpAddress();
            WifiConnector connector = WifiConnector.getInstance(getContext());
            if (address.equals(oldAddress) && connector.isConnected()) {
                ToastUtil.show("WiFi\u8c03\u8bd5\u5df2\u8fde\u63a5");
                return;
            }
            DebugAddressStore.getInstance(getContext()).setTcpAddress(address);
            connectDebugServer();
        }
    };

    private DebugListener debugListener = new DebugListener() {
        @Override
        public void onConnectionChanged(int state, String ip, String port) {
            // Only state 1 counts as connected; every other value takes the disconnected path.
            if (1 == state) {
                notifyConnected(ip, port);
            } else {
                notifyDisconnected(ip, port);
            }
        }

        @Override
        public void onOpenUrl(String url) {
            openUrl(url);
        }

        @Override
        public void onProgressStart(String name, int timeout) {
            // The timeout sent by the server sets how long the TipDialog runs.
            showTip(timeout);
        }

        @Override
        public void onStartInfoReceived(String data) {
            saveStartInfo(data);
        }

        @Override
        public void onProgressUpdate(String data, int success, int fail) {
            updateTip(data, success, fail);
        }
    };

    private DebugFloatButton(Activity activity) {
        super(activity);
        this.activity = activity;

        statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);

        ViewConfiguration config = ViewConfiguration.get(activity);
        touchSlop = config.getScaledTouchSlop();
        // Integer math trims the system slop to about two thirds, so drags register a little
        // sooner. For example, 24 becomes 24 / 3 * 2 = 16.
        touchSlop = touchSlop / 3 * 2;

        Resources resources = activity.getResources();
        // Both sides start at the platform app icon size until setIcon resizes the window.
        viewWidth = viewHeight = resources.getDimensionPixelSize(android.R.dimen.app_icon_size);
        windowManager = activity.getWindowManager();
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        windowParams = new WindowManager.LayoutParams();
        // NOT_FOCUSABLE and NOT_TOUCH_MODAL let key events, and touches outside the button, reach
        // the activity underneath.
        windowParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowParams.height = viewHeight;
        windowParams.width = viewWidth;
        windowParams.alpha = 1;
        windowParams.format = PixelFormat.TRANSPARENT;
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // The first position is flush with the right edge, with the top at half the screen height,
        // which matches snappedRight.
        windowParams.x = metrics.widthPixels - viewWidth;
        windowParams.y = metrics.heightPixels / 2;
        windowParams.windowAnimations = android.R.style.Animation_Toast;

        // Starts in the disconnected look; when no icons are set, this only disables the view.
        refreshIcon(false);
        initConnectListener();
    }

    public static DebugFloatButton getInstance(Activity activity) {
        if (instance == null) {
            instance = new DebugFloatButton(activity);
        }
        return instance;
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    private void initConnectListener() {
        // On a disconnect, tries the ip that follows the dropped one in ips. Every state change is
        // then reported to the module callback with its connected flag.
        setListener(new StateListener() {
            @Override
            public void onStateChanged(int state, String ip, String port) {
                JsonParams result = new JsonParams();
                result.put("ip", ip);
                result.put("port", port);
                if (state == 1) {
                    result.put("connected", true);
                } else {
                    //自动重连试试
                    if (ips != null && ips.length() > 0 && !StringUtil.isEmpty(DebugFloatButton.this.port)) {
                        int index = 0;
                        for (int i = 0; i < ips.length(); i++) {
                            if (StringUtil.equals(ips.optString(i), ip)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != ips.length() - 1) {
                            // Builds the address with the port passed to this callback, not with
                            // the field checked above.
                            String addr = "ws://" + ips.optString(index + 1) + ":" + port;
                            connectTo(addr);
                        }
                    }
                    result.put("connected", false);
                }
                // Reports go to the context saved by the last startDebugSession; before that call
                // none are sent.
                if (callback != null) {
                    callback.success(result.toJson(), false);
                }
            }
        });
    }

    public void setIconFromPath(int delay, String path) {
        Drawable drawable = null;
        // With a null path nothing is loaded, and setIcon then only updates fadeDelay.
        if (path != null) {
            drawable = BitmapLoader.loadDrawable(path, getContext());
        }
        setIcon(delay, drawable);
    }

    public void setIcon(int delay, Drawable drawable) {
        // Example: 1500 becomes 5000, while 3000 stays 3000.
        if (delay <= 2000) {
            delay = 5000;
        }
        fadeDelay = delay;
        // The new size and right-edge x are written only to windowParams. They take effect at the
        // next addView or updateViewLayout.
        if (drawable != null) {
            setBackgroundDrawable(null);
            int w = drawable.getIntrinsicWidth();
            int h = drawable.getIntrinsicHeight();
            // Fits the drawable's intrinsic size by scaleMode. viewWidth follows the result, so
            // edge snapping uses the new width.
            Size size = SizeCalculator.fit(scaleMode, w, h);
            windowParams.height = (int) size.height;
            viewWidth = (int) size.width;
            windowParams.width = viewWidth;
            windowParams.x = metrics.widthPixels - viewWidth;
            setImageDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts the hide countdown, and each detach cancels it, so run does not
        // update a window that has been removed.
        scheduleHide();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelHide();
    }

    private void scheduleHide() {
        // The view is its own Runnable, so removeCallbacks(this) cancels exactly this pending
        // hide.
        postDelayed(this, fadeDelay);
    }

    private void cancelHide() {
        removeCallbacks(this);
    }

    /**
     * Runs fadeDelay ms after attach or after a touch ends. Without icons it dims to 40% alpha.
     * Otherwise it slides the button edgeOffset dp past the edge it is snapped to.
     */
    @Override
    public void run() {
        if (StringUtil.isEmpty(connectedIcon) && StringUtil.isEmpty(disconnectedIcon)) {
            windowParams.alpha = 0.4f;
        } else if (snappedRight) {
            // Example: on a 1080 px screen with a 144 px view and an offset converting to 40 px, x
            // = 1080 - 144 + 40 = 976, so part of the button sits past the right edge.
            windowParams.x = metrics.widthPixels - viewWidth + UZCoreUtil.dipToPix(edgeOffset);
        } else {
            windowParams.x = -UZCoreUtil.dipToPix(edgeOffset);
        }
        windowManager.updateViewLayout(DebugFloatButton.this, windowParams);
    }

    public void refreshIcon(boolean connected) {
        // Icons are swapped only when both are set. Otherwise the connection state is shown
        // through the enabled state.
        if (!StringUtil.isEmpty(connectedIcon) && !StringUtil.isEmpty(disconnectedIcon)) {
            if (connected) {
                setIconFromPath(5000, connectedIcon);
            } else {
                setIconFromPath(5000, disconnectedIcon);
            }
        } else {
            setEnabled(connected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Stored before the switch so that moveWithTouch, which takes no event, can read the
        // latest position.
        rawX = event.getRawX();
        rawY = event.getRawY() - statusBarHeight;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touching keeps the button from hiding; the countdown restarts on release.
                cancelHide();
                downX = event.getX();
                downY = event.getY();
                downTime = SystemClock.uptimeMillis();
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancel is handled like a release: it can still count as a tap, and it always snaps
            // the button and restarts the hide countdown.
            case MotionEvent.ACTION_UP:
                downX = downY = 0;
                // A tap means at most 400 ms since the down event and no move past touchSlop.
                if (SystemClock.uptimeMillis() - downTime <= 400 && !moved) {
                    handleTap();
                    // After a tap the button goes back to its remembered side. After a drag, the
                    // side follows where the finger was released.
                    snapToEdge(event, true);
                } else {
                    snapToEdge(event, false);
                }

                scheduleHide();
                // Cleared so the next gesture starts fresh.
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Compares view-relative coordinates with the down point. Once one move passes the
                // slop, every later move in the gesture also passes and the button follows the
                // finger.
                if (Math.abs(moveX - downX) > touchSlop || Math.abs(moveY - downY) > touchSlop) {
                    moveWithTouch();
                    moved = true;
                }
                break;
        }
        // Every event still reaches super, so normal view touch handling also runs.
        return super.onTouchEvent(event);
    }

    private void handleTap() {
        WebContainer container = WebContainer.getInstanceOrNull(getContext());
        // If the container has not finished loading, the app is rebooted instead of offering
        // devices.
        if (!container.isLoadingFinished()) {
            container.rebootApp("");
        } else {
            showDeviceChooser();
        }
    }

    private void snapToEdge(MotionEvent event, boolean clicked) {
        int screenWidth = metrics.widthPixels;
        final float eventX = event.getRawX();
        int[] location = new int[2];
        getLocationOnScreen(location);
        final int x = location[0];
        // The x at which the button's right side meets the screen edge.
        final int rightX = screenWidth - viewWidth;
        if (clicked) {
            if (snappedRight) {
                windowParams.x = rightX;
            } else {
                windowParams.x = 0;
            }
        } else {
            // Example: on a 1080 px screen, releasing at raw x 700 picks the right side, while
            // releasing at 300 picks the left side with x = 0.
            if (eventX >= screenWidth / 2) {
                // x changes only when the button is short of the edge, so a button already at or
                // past the edge keeps its position.
                if (x < rightX) {
                    windowParams.x = rightX;
                }
                snappedRight = true;
            } else {
                if (x > 0) {
                    windowParams.x = 0;
                }
                snappedRight = false;
            }
        }
        windowManager.updateViewLayout(DebugFloatButton.this, windowParams);
    }

    private void moveWithTouch() {
        // Centers the button on the finger. viewWidth / 2 is integer division; for example, 144
        // gives 72.
        int newX = (int) (rawX - viewWidth / 2);
        int newY = (int) (rawY - viewHeight / 2);
        windowParams.x = newX;
        windowParams.y = newY;
        windowManager.updateViewLayout(DebugFloatButton.this, windowParams);
    }

    public void show() {
        // The attached flag means the view is added to the WindowManager only once; hide clears
        // the flag.
        if (attached) {
            return;
        }
        windowManager.addView(DebugFloatButton.this, windowParams);
        attached = true;
    }

    public void setIcons(String connectedIcon, String disconnectedIcon) {
        // Picks the icon for the current connection state before the icons are stored.
        // refreshIcon can then choose between them later.
        String url = disconnectedIcon;
        if (WifiConnector.getInstance(getContext()).isConnected()) {
            url = connectedIcon;
        }
        setIconFromPath(5000, url);
        this.connectedIcon = connectedIcon;
        this.disconnectedIcon = disconnectedIcon;
    }

    public void setEdgeOffset(int offset) {
        edgeOffset = offset;
    }

    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    @Override
    public boolean isShown() {
        // Reports whether the window is added, not whether the view is visible.
        return attached;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * 开始连接
     */
    public void connectDebugServer() {
        WifiConnector connector = WifiConnector.getInstance(getContext());
        connector.setDebugListener(debugListener);
        // Passes appId and the engine version, but no address; the connector is handed none here.
        connector.configure(false, appId, UZCoreUtil.getUzVersion());
        connector.reconnect();
    }

    /**
     * wifi是否已连接
     */
    public boolean isWifiConnected() {
        WifiConnector connector = WifiConnector.getInstance(getContext());
        return connector.isConnected();
    }

    public void saveTcpAddress(String address) {
        DebugAddressStore.getInstance(getContext()).setTcpAddress(address);
    }

    public void connectTo(String address) {
        String oldAddress = DebugAddressStore.getInstance(getContext()).getTcpAddress();
        WifiConnector connector = WifiConnector.getInstance(getContext());
        // If the address is the same and a connection is live, only a toast is shown and no
        // reconnect happens.
        if (address.equals(oldAddress) && connector.isConnected()) {
            ToastUtil.show("WiFi\u8c03\u8bd5\u5df2\u8fde\u63a5");
            return;
        }
        // Stored first, because connectDebugServer passes no address to the connector.
        DebugAddressStore.getInstance(getContext()).setTcpAddress(address);
        connectDebugServer();
    }

    public void disconnectWifi() {
        WifiConnector connector = WifiConnector.getInstance(getContext());
        //如果连接上了就干掉它
        if (connector.isConnected()) {
            connector.disconnect();
        }
    }

    public void hide() {
        if (!attached) {
            return;
        }
        windowManager.removeViewImmediate(DebugFloatButton.this);
        attached = false;
    }

    public void showDeviceChooser() {
        DeviceChooser chooser = DeviceChooser.getInstance(getContext());
        chooser.refresh();
        chooser.setSelectListener(deviceListener);
        if (!chooser.isShowing()) {
            chooser.show();
        }
    }

    public void pauseDebug() {
        // Records whether a connection was live, so resumeDebug only restarts a connection that
        // this method closed.
        if (isWifiConnected()) {
            WifiConnector.getInstance(getContext()).disconnect();
            wasConnected = true;
        } else {
            wasConnected = false;
        }
    }

    public void resumeDebug() {
        if (wasConnected) {
            // start is called only if pauseDebug found a live connection; wasConnected is not
            // reset here.
            WifiConnector.getInstance(getContext()).start();
        }
    }

    public final void sendMessage(int type, String id, String method) {
        // Messages are dropped silently when no connection is live.
        if (isWifiConnected()) {
            WifiConnector.getInstance(getContext()).send(type, id, method);
        }
    }

    private void openUrl(final String url) {
        bringAppToFront();
        // Looks up the container through the activity behind the context, whereas handleTap passes
        // the context itself.
        WebContainer container = WebContainer.getInstanceOrNull(ActivityProvider.getActivity(getContext()));
        container.showWifiDebug(url);
    }

    private void bringAppToFront() {
        // Relaunches the entry activity only when the saved activity does not have window focus.
        // NEW_TASK is needed because the launch goes through the application context.
        if (activity != null && !activity.hasWindowFocus()) {
            Intent intent = new Intent(getContext(), EntranceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getContext().getApplicationContext().startActivity(intent);
        }
    }

    private void showTip(int tipTime) {
        bringAppToFront();
        // One TipDialog is built on first use and reused; start and show run at every progress
        // start.
        if (tipDialog == null) {
            tipDialog = new TipDialog(getContext());
            tipDialog.init();
        }
        tipDialog.start(tipTime);
        tipDialog.show();
    }

    private void updateTip(String title, int success, int fail) {
        // Updates that arrive before the first showTip are ignored.
        if (tipDialog == null) {
            return;
        }
        tipDialog.update(title, success, fail);
    }

    private void saveStartInfo(String info) {
        // Start info ends the progress display, so any open tip is closed first.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        WebContainer container = WebContainer.getInstanceOrNull(getContext());
        if (container == null) {
            return;
        }
        // Falls back to the container's configured appId when none was set.
        if (StringUtil.isEmpty(appId)) {
            appId = WebContainer.getInstanceOrNull(getContext()).getConfig().appId;
        }
        // Writes startInfo.txt under the app's root path, then reboots the app.
        String path = PathManager.get().getRootPath(appId) + "startInfo.txt";
        UZCoreUtil.writeString(path, info, false);
        container.rebootApp("");
    }

    private void notifyConnected(final String ip, final String port) {
        // Posted through MainHandler, so the icon change, toast and listener all run there,
        // whatever thread the connector reports from.
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshIcon(true);
                ToastUtil.show("WiFi\u8c03\u8bd5\u5df2\u8fde\u63a5");
                if (listener != null) {
                    listener.onStateChanged(1, ip, port);
                }
            }
        });
    }

    private void notifyDisconnected(final String ip, final String port) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshIcon(false);
                if (listener != null) {
                    listener.onStateChanged(0, ip, port);
                }
            }
        });
    }

    public void startDebugSession(UZModuleContext moduleContext, String appId) {
        // These fields drive the retry and reporting in the state listener, so they are set before
        // anything else.
        final String port = moduleContext.optString("port");
        final JSONArray ips = moduleContext.optJSONArray("ips");
        DebugFloatButton.this.ips = ips;
        DebugFloatButton.this.port = port;
        DebugFloatButton.this.callback = moduleContext;

        setAppId(appId);
        // Attached here as well as in connectDebugServer, so the already-connected branch, which
        // never calls it, still routes events to this button.
        WifiConnector.getInstance(moduleContext.getContext()).setDebugListener(debugListener);
        String oldAddress = DebugAddressStore.getInstance(moduleContext.getContext()).getTcpAddress();
        // With no stored address and no ip list there is nothing to connect to, so connected false
        // is reported at once.
        if (StringUtil.isEmpty(oldAddress) && ips == null) {
            JsonParams result = new JsonParams();
            result.put("connected", false);
            moduleContext.success(result.toJson(), false);
            return;
        }
        //已连接
        if (isWifiConnected()) {
            //已连接, 查询是否在里面
            URI uri = URI.create(oldAddress);
            //当前连接地址
            String ip = uri.getHost();
            String currentPort = uri.getPort() + "";

            boolean connect = false;
            if (ips != null && ips.length() > 0 && !StringUtil.isEmpty(port)) {
                for (int i = 0; i < ips.length(); i++) {
                    String listedIp = ips.optString(i);
                    String listedAddress = "ws://" + listedIp + ":" + port;
                    connect = !StringUtil.equals(listedAddress, oldAddress);
                    if (!connect) {
                        break;
                    }
                }
            }
            // The current connection is not one of the offered addresses, so it is dropped and the
            // first listed ip is used.
            if (connect) {
                WifiConnector.getInstance(getContext()).disconnect();
                String address = DebugAddressStore.getInstance(moduleContext.getContext()).getTcpAddress();
                if (ips != null && ips.length() > 0 && !StringUtil.isEmpty(port)) {
                    address = "ws://" + ips.optString(0) + ":" + port;
                }
                saveTcpAddress(address);
                connectDebugServer();
            } else {
                // Already connected to a listed address, so it is reported as connected without
                // reconnecting.
                JsonParams result = new JsonParams();
                result.put("ip", ip);
                result.put("port", currentPort);
                result.put("connected", true);
                moduleContext.success(result.toJson(), false);
            }
        } else {
            String address = DebugAddressStore.getInstance(moduleContext.getContext()).getTcpAddress();
            // Prefers the first offered ip; otherwise reuses the stored address.
            if (ips != null && ips.length() > 0 && !StringUtil.isEmpty(port)) {
                address = "ws://" + ips.optString(0) + ":" + port;
            }
            // With no address to use, returns without reporting to the module.
            if (StringUtil.isEmpty(address)) {
                return;
            }
            saveTcpAddress(address);
            connectDebugServer();
        }
    }

}
