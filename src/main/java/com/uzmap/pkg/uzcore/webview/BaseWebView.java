/*
 * Wraps the platform WebView with a destroyed flag that turns loading, navigation, timer and cache
 * calls into silent no-ops once markDestroyed has run; several of these calls also swallow any
 * exception they throw. Subclasses supply the key, focus, action and download handlers, which init
 * wires up during construction. When RuntimeFlags.keyNavigation is set, key presses are noted on
 * key down and delivered to handleKeyCode on key up. Menu, and back when handleAction declines it,
 * go to the WebView instead. Touch handling keeps the parent from intercepting gestures until the
 * page reaches a scroll edge.
 */
package com.uzmap.pkg.uzcore.webview;

import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.evdavex.core.MainHandler;
import com.evdavex.core.graphics.Colors;
import com.evdavex.log.LogConfig;
import com.uzmap.pkg.uzcore.KeyEvents;
import com.uzmap.pkg.uzcore.KeyEvents.KeyAction;
import com.uzmap.pkg.uzcore.RuntimeFlags;

import java.util.Map;

public abstract class BaseWebView extends WebView {

	/**
	 * loadHtml passes this as the MIME type; on Lollipop and later the charset is included in it.
	 */
	public static final String MIME_TYPE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "text/html; charset=UTF-8" : "text/html";

	/**
	 * Set only by markDestroyed and never cleared, so every guarded call stays a no-op afterwards.
	 */
	private boolean destroyed = false;
	/**
	 * Records whether onPause was forwarded, so pauseWebView and resumeWebView reach the platform
	 * only in alternating pairs.
	 */
	private boolean paused = false;
	private boolean longPressHandled = false;

	/**
	 * Set on key down in key-navigation mode. On key up, handleKeyCode runs only if this is set,
	 * and the flag is then cleared, so a stray key up without a matching down is not handled.
	 */
	private boolean pendingKeyDown = false;
	/**
	 * Used only below Lollipop; one proxy is kept and retargeted at each new platform connection.
	 */
	private InputConnectionProxy inputConnectionWrapper;


	public BaseWebView(Context context, boolean hook) {
		super(context);
		init(context, hook);
	}

	/**
	 * Field initializers run after super(context) but before init; getElapsedSeconds measures from
	 * this point, so 2,500 ms later it returns 2.
	 */
	private long creationTime = SystemClock.uptimeMillis();

	protected abstract boolean handleKeyEvent(KeyEvent event);

	protected abstract boolean handleKeyCode(int keyCode);

	protected abstract void onFocusChanged(View v, boolean hasFocus);

	protected abstract boolean handleAction(KeyAction action);

	protected abstract boolean onDownload(String url, String userAgent, String contentDisposition, String mimeType,
			long contentLength);

	protected int getElapsedSeconds() {
		return (int) ((SystemClock.uptimeMillis() - creationTime) / 1000);
	}

	private final void init(Context context, boolean hook) {
		setVerticalScrollbarOverlay(true);
		setHorizontalScrollbarOverlay(true);
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		setBackgroundColor(Colors.BACKGROUND);
		setupFocusListener(hook);

		setDownloadListener(DownloadHandler.create(context, new DownloadHandler.Callback() {
			@Override
			public boolean onDownload(String url, String userAgent,
					String contentDisposition, String mimeType, long contentLength) {
				return BaseWebView.this.onDownload(url, userAgent, contentDisposition, mimeType, contentLength);
			}
		}));

		setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				handleAction(KeyAction.LONG_PRESS);
				// When longPressHandled is false this returns true, consuming the long press and
				// suppressing the WebView's own long-press behaviour; when it is true, the default
				// behaviour still runs.
				return isLongPressHandled() ? false : true;
			}
		});
	}

	public void setLongPressHandled(boolean longPressHandled) {
		this.longPressHandled = longPressHandled;
	}

	public boolean isLongPressHandled() {
		return longPressHandled;
	}

	public final int getEdgeOffset(int gravity) {
		// Edges are read from the parent, or from this view when it has no parent. Only the exact
		// TOP, LEFT, BOTTOM and RIGHT constants match, so a combination such as TOP | LEFT returns
		// 0.
		View boxView = (View)getParent();
		if (boxView == null) {
			boxView = this;
		}
		if (gravity == Gravity.TOP) {
			return boxView.getTop();
		}
		if (gravity == Gravity.LEFT) {
			return boxView.getLeft();
		}
		if (gravity == Gravity.BOTTOM) {
			return boxView.getBottom();
		}
		if (gravity == Gravity.RIGHT) {
			return boxView.getRight();
		}
		return 0;
	}

	public final boolean isDestroyed() {
		return destroyed;
	}

	public final void markDestroyed() {
		destroyed = true;
	}

	public void resumeWebView() {
		// Skipped after destroy, or when not paused, so repeated calls do not forward onResume
		// twice.
		if (paused && !isDestroyed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			paused = false;
			super.onResume();
		}
	}
	
	public void pauseWebView() {
		if (!paused && !isDestroyed() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			paused = true;
			super.onPause();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		if (RuntimeFlags.keyNavigation) {
			// Keys other than back and menu are handled here on key up
			if (action == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
					// Back and menu are passed straight to the WebView's key-down handling, for
					// both the down and the up event.
					return super.onKeyDown(keyCode, event);
				}
				pendingKeyDown = true;
				return true;
			} else if (action == KeyEvent.ACTION_UP) {
				if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU){
					return super.onKeyDown(keyCode, event);
				}
				boolean ret = false;
				if (pendingKeyDown) {
					// Enter is remapped so that it reaches handleKeyCode as the centre D-pad key.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
					}
					ret = handleKeyCode(keyCode);
				}
				pendingKeyDown = false;
				// If handleKeyCode declines the key, the WebView receives the key code, remapped
				// when the key was Enter.
				return ret ? true : super.onKeyDown(keyCode, event);
			} else {
				return super.dispatchKeyEvent(event);
			}
		} else {
			// Outside key-navigation mode, a focused child receives the event before this view.
			final View subView = getFocusedChild();
			if (subView != null) {
				return subView.dispatchKeyEvent(event);
			}
			// Only down and up events whose code KeyEvents.isKeyCode rejects are offered to
			// handleKeyEvent first.
			if ((action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP) && !KeyEvents.isKeyCode(keyCode) && handleKeyEvent(event)) {
				return true;
			}	
			return super.dispatchKeyEvent(event);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!RuntimeFlags.keyNavigation) {
			return super.onKeyDown(keyCode, event);
		}
		// Because && binds tighter than ||, back reaches the WebView only when handleAction(BACK)
		// returns false, and menu always does. If handleAction accepts back, back is marked
		// pending like any other key.
		if (keyCode == KeyEvent.KEYCODE_BACK && !handleAction(KeyAction.BACK)
				|| keyCode == KeyEvent.KEYCODE_MENU) {
			return super.onKeyDown(keyCode, event);
		}

		pendingKeyDown = true;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!RuntimeFlags.keyNavigation) {
			return super.onKeyUp(keyCode, event);
		}
		// handleAction(BACK) runs again on key up. A declined back or a menu key goes to the
		// WebView's key-down handler here, not to its key-up handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && !handleAction(KeyAction.BACK)
				|| keyCode == KeyEvent.KEYCODE_MENU){
			return super.onKeyDown(keyCode, event);
		}

		boolean ret = false;
		if (pendingKeyDown) {
			ret = handleKeyCode(keyCode);
		}
		pendingKeyDown = false;

		return ret ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	public final void pauseTimers() {
		if (isDestroyed()) {
			return;
		}
		// Any exception from the platform call is discarded, so callers never see a failure.
		try {
			super.pauseTimers();
		} catch (Exception e) {
		}
	}

	@Override
	public final void resumeTimers() {
		if (isDestroyed()) {
			return;
		}
		try {
			super.resumeTimers();
		} catch (Exception e) {
		}
	}

	@Override
	public final void clearCache(boolean includeDiskFiles) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.clearCache(includeDiskFiles);
		} catch (Exception e) {
		}
	}

	public final void loadHtml(String baseUrl, String data, String historyUrl) {
		if (isDestroyed()) {
			return;
		}
		try {
			// The content is always declared as UTF-8, and the same MIME_TYPE is used on every API
			// level that shares its value.
			super.loadDataWithBaseURL(baseUrl, data, MIME_TYPE, "UTF-8", historyUrl);
		} catch (Exception e) {
		}
	}

	@Override
	public final void loadUrl(String url) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.loadUrl(url);
		} catch (Exception e) {
		}
	}

	@Override
	public final void loadUrl(String url, Map<String, String> headers) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.loadUrl(url, headers);
		} catch (Exception e) {
		}
	}

	@Override
	public final void loadData(String data, String mimeType, String encoding) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.loadData(data, mimeType, encoding);
		} catch (Exception e) {
		}
	}

	public final void saveWebArchive(String filename, boolean autoname,
			ValueCallback<String> callback) {
	}

	public final void saveWebArchive(String filename) {
	}

	@Override
	public final void setOverScrollMode(int mode) {
		if (isDestroyed()) {
			return;
		}
		try {
			super.setOverScrollMode(mode);
		} catch (Exception e) {
		}
	}

	public void executeScript(String script,
			ValueCallback resultCallback) {
		// Without a context the script is dropped and resultCallback is never called.
		if (getContext() == null) {
			return;
		}
		// The script runs through MainHandler, so this returns before resultCallback is called.
		ScriptTask task = new ScriptTask(script, this);
		task.setCallback(resultCallback);
		MainHandler.post(task);
	}

	@Override
	public String getOriginalUrl() {
		String originalUrl = super.getOriginalUrl();
		// Callers receive an empty string instead of null when there is no original URL.
		return originalUrl != null ? originalUrl : "";
	}

	@Override
	public final void goBack() {
		if (isDestroyed()) {
			return;
		}
		super.goBack();
	}

	@Override
	public final void goForward() {
		if (isDestroyed()) {
			return;
		}
		super.goForward();
	}

	@Override
	public final void stopLoading() {
		if (isDestroyed()) {
			return;
		}
		super.stopLoading();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		if (LogConfig.enabled) {
			LogConfig.log("Webview onSaveInstanceState.");
		}
		// Returning null means the view contributes no saved state for restore.
		return null;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (LogConfig.enabled) {
			LogConfig.log("Webview onRestoreInstanceState: " + state);
		}
	}

	protected final void setDisallowIntercept(final boolean disallowIntercept) {
		ViewParent vp = getParent();
		if (vp != null) {
			vp.requestDisallowInterceptTouchEvent(disallowIntercept);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Each intercept check asks ancestors to leave the touch stream to this view, so the page
		// can scroll inside a scrolling parent.
		setDisallowIntercept(true);
		return super.onInterceptTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY,
			boolean clampedX, boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
		if(clampedX || clampedY){
			// Once scrolling is clamped at an edge, the parent may intercept again and take over
			// the gesture.
			setDisallowIntercept(false);
		}
	}

	private void setupFocusListener(boolean hook) {
		if (RuntimeFlags.keyNavigation) {
			setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					onFocusChanged(v, hasFocus);
				}
			});
		}
		// On API 22 and below, and only when hook is true, the view is drawn with a software
		// layer.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 && hook) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// On Lollipop and later the platform connection is returned as is; below that, the
		// connection is wrapped in the reused proxy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return super.onCreateInputConnection(outAttrs);
		}
		InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
		if (inputConnectionWrapper == null) {
			inputConnectionWrapper = new InputConnectionProxy(inputConnection);
		} else {
			inputConnectionWrapper.setTarget(inputConnection);
		}
		return inputConnectionWrapper;
	}
}
