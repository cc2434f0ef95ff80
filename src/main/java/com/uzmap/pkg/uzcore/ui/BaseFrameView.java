/*
 * Abstract FrameLayout base for one page container. Subclasses supply the web view, page loading,
 * reloading and script evaluation. This class keeps the page's state flags, a thin progress bar
 * configured by setHeaderConfig, and a view animation whose completion callback runs once and then
 * is cleared. It also forwards pull-to-refresh events to an optional listener. isBusy combines the
 * animation flag with the state of any refresh handler.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.evdavex.core.layout.LayoutUtils;
import com.uzmap.pkg.base.widget.LoadingBar;
import com.uzmap.pkg.intent.HeaderMap;
import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.CssLayout;
import com.uzmap.pkg.uzcore.DialogOptions;
import com.uzmap.pkg.uzcore.RefreshHandler;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.external.AnimationEndCallback;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.args.AnimationRequest;

import org.json.JSONObject;

public abstract class BaseFrameView extends FrameLayout implements PageHost, ContentPage {
	
	private boolean sliding;
	private boolean overlayEnabled;
	private boolean animating;
	private boolean clickable;
	private boolean interactive;
	private boolean attached;
	/**
	 * Tracks whether progressBar is currently visible, so that setVisibility runs only when that
	 * changes.
	 */
	private boolean progressShown;

	private LoadingBar progressBar;

	/**
	 * A one-shot callback: completeAnimation runs it and then clears it.
	 */
	private AnimationEndCallback onFinishCallback;
	private PullRefreshListener pullRefreshListener;
	private DialogOptions headerConfig;
	private UZModuleContext moduleContext;
	private CssLayout cssLayout;
	private RefreshHandler refreshHandler;
	private Object pageParam;

	/**
	 * Posted from onAnimationEnd so that the finish callback runs on a later pass of the UI thread
	 * rather than inside the animation callback itself.
	 */
	private Runnable postAnimationTask = new Runnable() {
		@Override
		public void run() {
			completeAnimation();
		}
	};

	public abstract void loadContent(WebViewHost webViewHost, String contentUrl);

	public abstract void showView(View view, boolean isPopUp, boolean animated);

	public abstract void setLoading(boolean isLoading);

	public abstract void loadPage(String url, HeaderMap headers);

	public abstract String getPageName();

	public abstract void evaluateScript(String frameName, String script);

	public abstract void reload();

	public abstract boolean hasContent();

	public abstract String getUrl();

	public abstract WebViewHost getWebView();

	public BaseFrameView(Context context) {
		super(context);
	}

	protected void setModuleContext(UZModuleContext pull) {
		this.moduleContext = pull;
	}

	public void setPullRefreshListener(PullRefreshListener pull) {
		this.pullRefreshListener = pull;
	}

	public void setSliding(boolean sliding) {
		this.sliding = sliding;
	}

	public void setClickableState(boolean isClickable) {
		this.clickable = isClickable;
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	protected final boolean isSliding() {
		return sliding;
	}

	/**
	 * Reports an empty success through moduleContext, if setModuleContext has supplied one.
	 * notifyRefreshing calls this before the listener.
	 */
	protected void notifySuccess() {
		if (this.moduleContext != null) {
			moduleContext.success("", true, false);
		}
	}

	public final boolean isOverlayEnabled() {
		return this.overlayEnabled;
	}

	public void setOverlayEnabled(boolean enabled) {
		this.overlayEnabled = enabled;
	}

	public final void setCssLayout(CssLayout layout) {
		this.cssLayout = layout;
	}

	public final CssLayout getCssLayout() {
		return this.cssLayout;
	}

	/**
	 * Does nothing when there is no web view yet, and requests focus only when the view does not
	 * already have it.
	 */
	public final void focusWebView() {
		WebViewHost view = getWebView();
		if (view == null)
			return;
		if (!view.isFocused()) view.requestFocus();
	}

	/**
	 * At 100 or more an alert-type loading ends. The bar is a no-op until setHeaderConfig has
	 * created it. The bar's scale is 0 to 10000, and 100 or more fills it and hides it.
	 */
	public final void setProgress(int progress) {
		if (progress >= 100 && this.headerConfig != null && this.headerConfig.isAlertType())
			setLoading(false);
		if (this.progressBar == null)
			return;
		if (progress >= 100) {
			this.progressBar.setProgress(10000);
			this.progressBar.setVisibility(View.GONE);
			this.progressShown = false;
		} else {
			if (!this.progressShown) {
				this.progressBar.setVisibility(View.VISIBLE);
				this.progressShown = true;
			}
			// Maps 0 to 99 onto the bar's 0 to 10000 scale with integer math, so 45 becomes 45 *
			// 10000 / 100 = 4500.
			progress = progress * 10000 / 100;
			this.progressBar.setProgress(progress);
		}
	}

	public final void onLoadStart() {
	}

	public final void finishProgress() {
		setProgress(100);
	}

	public final DialogOptions getHeaderConfig() {
		return this.headerConfig;
	}

	/**
	 * A null options is ignored. An alert type turns on loading and creates no bar. Otherwise the
	 * bar is created only once, with the colour and the height in dip from the first non-alert
	 * options, and setProgress(100) starts it hidden. Later calls replace headerConfig but keep
	 * the existing bar.
	 */
	public final void setHeaderConfig(DialogOptions options) {
		if (options == null)
			return;
		this.headerConfig = options;
		if (this.headerConfig.isAlertType()) {
			setLoading(true);
			return;
		}
		if (this.progressBar == null) {
			this.progressBar = new LoadingBar(getContext(), this.headerConfig.color);
			LayoutParams lp = LayoutUtils.createParams(LayoutParams.MATCH_PARENT, UZCoreUtil.dipToPix(this.headerConfig.height));
			this.progressBar.setLayoutParams(lp);
			addView(this.progressBar);
			setProgress(100);
		}
	}

	@Override
	protected final void onAnimationEnd() {
		super.onAnimationEnd();
		// post returns false when the task cannot be queued, and the callback then runs at once,
		// so it is still delivered.
		if (!post(this.postAnimationTask)) {
			completeAnimation();
		}
	}

	/**
	 * Clearing the callback after it runs means a repeated end notification cannot fire it a
	 * second time.
	 */
	private final void completeAnimation() {
		if (this.onFinishCallback != null) {
			this.onFinishCallback.onEnd();
			setOnFinishCallback(null);
		}
	}

	/**
	 * A request made while another animation is running is dropped without any reply. The finish
	 * callback resets the flag, applies the offset only when both left and top are set, clears the
	 * animation and reports success.
	 */
	public final void startAnimationWith(final AnimationRequest request) {
		// 如果在动画中则什么也不做
		if (isAnimating()) {
			return;
		}
		setAnimating(true);
		Animation anim = request.getAnimation();
		setOnFinishCallback(new AnimationEndCallback() {
			@Override
			public void onEnd() {
				setAnimating(false);
				if (request.hasLeft() && request.hasTop()) {
					updateLayoutPosition(request.left, request.top);
				}
				clearAnimation();
				request.success(new JSONObject(), true);
			}
		});

		startAnimation(anim);
	}

	public final void setOnFinishCallback(AnimationEndCallback callback) {
		this.onFinishCallback = callback;
	}

	/**
	 * Assumes RelativeLayout params and a View parent. The offsets are added to the current
	 * margins, and a negative width or height is measured as the parent's right or bottom. For
	 * example, with right 1080, width 1080 and curLeft 100, rightMargin becomes 1080 - 1180 =
	 * -100. The new params keep the original width and height.
	 */
	private void updateLayoutPosition(int left, int top) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		int curLeft = lp.leftMargin + left;
		int curTop = lp.topMargin + top;
		int width = lp.width;
		int height = lp.height;
		lp = LayoutUtils.createRelativeParams(width, height);
		View p = (View) getParent();
		int right = p.getRight();
		int bottom = p.getBottom();
		if (width < 0)
			width = right;
		if (height < 0)
			height = bottom;
		if (curLeft + width > right || width == right) {
			lp.rightMargin = right - (curLeft + width);
		} else {
			lp.rightMargin = 0;
		}
		if (curTop + height > bottom || height == bottom) {
			lp.bottomMargin = bottom - (curTop + height);
		} else if (curTop + height == 0) {
			curTop++;
			lp.bottomMargin = 0;
		} else {
			lp.bottomMargin = 0;
		}
		lp.topMargin = curTop;
		lp.leftMargin = curLeft;
		setLayoutParams(lp);
	}

	public final void setAnimating(boolean isAnimating) {
		this.animating = isAnimating;
	}

	public final boolean isAnimating() {
		return this.animating;
	}

	public final void setAttached(boolean attached) {
		this.attached = attached;
	}

	public final boolean isAttached() {
		return this.attached;
	}

	public final void setRefreshHandler(RefreshHandler handler) {
		this.refreshHandler = handler;
	}

	public final RefreshHandler getRefreshHandler() {
		return this.refreshHandler;
	}

	/**
	 * The parameters the page was opened with (its pageParam).
	 */
	public final void setPageParam(Object pageParam) {
		this.pageParam = pageParam;
	}

	public final Object getPageParam() {
		return this.pageParam;
	}

	@Override
	public boolean isBusy() {
		return isAnimating() || hasActiveRefresh();
	}

	/**
	 * True only while a handler is set and reports that it is not done.
	 */
	public final boolean hasActiveRefresh() {
		if ((refreshHandler != null) && !refreshHandler.isDone()) {
			return true;
		}
		return false;
	}

	protected void notifyStateChange(int state) {
		if (pullRefreshListener != null) {
			pullRefreshListener.onStateChange(state);
		}
	}

	protected void notifyRelease() {
		if (pullRefreshListener != null) {
			pullRefreshListener.onRelease();
		}
	}

	/**
	 * The module context hears of success before the listener is told that refreshing has started.
	 */
	protected void notifyRefreshing() {
		notifySuccess();
		if (pullRefreshListener != null) {
			pullRefreshListener.onRefreshing();
		}
	}

	protected void notifyForceRefresh() {
		if (pullRefreshListener != null) {
			pullRefreshListener.onForceRefresh();
		}
	}
}
