/*
 * A pager whose pages are BaseFrameView containers created by the subclass, one for each
 * PageConfig in a PagerConfig. The inner adapter reads the shared pages list, so every change to
 * that list must be followed by notifyDataSetChanged. A page is loaded either when the adapter
 * instantiates it or when it is selected, and animateSwitch chooses which. Selection reports the
 * previous index, the new index and a duration to onPageSwitch. The remaining methods loop over
 * all pages to broadcast events, pass on key actions, pause, resume, stop loading or destroy.
 */
package com.uzmap.pkg.uzcore.ui;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.evdavex.common.util.ListenerList;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.extension.util.SdkVersion;
import com.uzmap.pkg.base.view.PagerView;
import com.uzmap.pkg.uzcore.CssLayout;
import com.uzmap.pkg.uzcore.KeyEvents;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.uzmodule.args.PageConfig;
import com.uzmap.pkg.uzcore.uzmodule.args.PagerConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameViewPager extends PagerView {

	private final ListenerList<BaseFrameView> pages;

	protected PagerConfig pagerConfig;

	private boolean animateSwitch = true;

	/**
	 * The last index passed to onPageSelected. It is sent as prePos and is kept when applyConfig
	 * is called again.
	 */
	private int currentPosition;

	private String groupName;

	private PageAdapter adapter;

	private CssLayout cssLayout;

	public abstract BaseFrameView createPage(PageConfig config);

	public abstract void onPageSwitch(int prePos, int curPos, long duration);

	/**
	 * With the default false, destroyItem only hides pages, so their web views stay attached and
	 * keep their state.
	 */
	protected boolean shouldRemoveViews() {
		return false;
	}

	public FrameViewPager(Context context) {
		super(context);
		this.pages = new ListenerList<BaseFrameView>();
		this.adapter = new PageAdapter();
		setAdapter(this.adapter);
	}

	public final String getName() {
		return this.groupName;
	}

	public final void setName(String name) {
		this.groupName = name;
	}

	public final void setCssLayout(CssLayout layout) {
		this.cssLayout = layout;
	}

	public final CssLayout getCssLayout() {
		return this.cssLayout;
	}

	/**
	 * Existing pages are destroyed and dropped from the list, and a fresh adapter is installed.
	 */
	protected final void applyConfig(PagerConfig pagerConfig) {
		// destroyAll also clears pagerConfig. The fresh adapter then makes the pager drop the
		// views it held for the old pages.
		if (!this.pages.isEmpty()) {
			destroyAll();
			resetAdapter();
		}
		this.pagerConfig = pagerConfig;
		List<PageConfig> configs = pagerConfig.pageConfigs;
		int configSize = configs != null ? configs.size() : 0;
		// A null or empty page list leaves pagerConfig set but no pages and no selection.
		if (configSize == 0) return;
		int limit = pagerConfig.offscreenLimit;
		// A limit of 0 turns off animateSwitch. Pages are then loaded in onPageSelected instead of
		// instantiateItem.
		this.animateSwitch = (limit != 0);
		setOffscreenPageLimit(limit);
		for (PageConfig pageConfig : configs) {
			BaseFrameView page = createPage(pageConfig);
			this.pages.add(page);
		}
		notifyDataChanged();
		// A non-zero startIndex wins, and otherwise the earlier position is reused. For example,
		// with startIndex 0, currentPosition 2 and 5 pages, page 2 is selected. Index 0 or an
		// index past the end instead runs onPageSelected(0) 50 ms later.
		int indexer = 0;
		if (pagerConfig.startIndex != 0) {
			indexer = pagerConfig.startIndex;
		} else if (this.currentPosition != 0) {
			indexer = this.currentPosition;
		}
		if (indexer == 0 || indexer >= this.pages.size()) {
			postDelayed(new Runnable() {
				public void run() {
					onPageSelected(0);
				}
			}, 50L);
			return;
		}
		selectPage(indexer, null, false, false);
	}

	@Override
	protected final void onPageSelected(int index) {
		long duration;
		if (this.pages.isEmpty())
			return;
		// Switch durations: 350 ms while smooth scrolling, 70 ms on SDK 16 or lower, otherwise 50
		// ms, and 300 ms when the page is loaded here.
		if (isSmoothScrolling()) {
			duration = 350L;
		} else {
			if (SdkVersion.level <= Build.VERSION_CODES.JELLY_BEAN) {
				duration = 70L;
			} else {
				duration = 50L;
			}
		}
		if (!this.animateSwitch) {
			// A page with overlay disabled is loaded from its config URL here, and the longer
			// duration is reported.
			BaseFrameView page = this.pages.get(index);
			if (!page.isOverlayEnabled()) {
				PageConfig config = getPageConfig(index);
				page.loadPage(config.url, null);
				duration = 300L;
			}
		}
		// currentPosition is updated even when pagerConfig is null and no switch is reported.
		if (this.pagerConfig != null) {
			onPageSwitch(this.currentPosition, index, duration);
		}
		this.currentPosition = index;
	}

	public final void refreshAdapter() {
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Out-of-range indexes are ignored. A different name runs loadPage. The same name or no
	 * name reloads only when reload is requested and overlay is enabled.
	 */
	public final void selectPage(int index, String pageName, boolean animation, boolean reload) {
		if (index >= this.pages.size() || index < 0) {
			return;
		}
		BaseFrameView frameView = this.pages.get(index);
		// setCurrentItem is skipped when the index is already current, so no extra selection is
		// triggered.
		if (index != getCurrentItem()) {
			setCurrentItem(index, animation);
		}
		if (!StringUtil.isEmpty(pageName)) {
			String oriName = frameView.getPageName();
			if (!pageName.equals(oriName)) {
				frameView.loadPage(pageName, null);
			} else if (reload && frameView.isOverlayEnabled()) {
				frameView.reload();
			}
		} else if (reload && frameView.isOverlayEnabled()) {
			frameView.reload();
		}
	}

	/**
	 * Returns the first page whose web view frame name equals name, and null for an empty name or
	 * when nothing matches.
	 */
	public final BaseFrameView findPageByName(String name) {
		if (StringUtil.isEmpty(name)) {
			return null;
		}
		for (BaseFrameView page : this.pages) {
			WebViewHost webview = page.getWebView();
			if (name.equals(webview.getFrameName())) {
				return page;
			}
		}
		return null;
	}

	public final BaseFrameView getPage(int index) {
		return this.pages.get(index);
	}

	/**
	 * A page counts as visible only when its attached flag is set. Membership in the pager is not
	 * checked.
	 */
	public List<BaseFrameView> getVisiblePages() {
		List<BaseFrameView> list = new ArrayList<BaseFrameView>();
		for (BaseFrameView page : this.pages) {
			if (page.isAttached()) {
				list.add(page);
			}
		}
		return list;
	}

	public final int getPageCount() {
		return this.pages.size();
	}

	/**
	 * Collects frame names only from pages with overlay enabled, in list order.
	 */
	public final List<String> getLoadedPageNames() {
		List<String> list = new ArrayList<String>();
		for (BaseFrameView page : this.pages) {
			if (page.isOverlayEnabled()) {
				WebViewHost wv = page.getWebView();
				list.add(wv.getFrameName());
			}
		}
		return list;
	}

	/**
	 * Reads pagerConfig directly, so it requires a config, and destroyAll sets that config to
	 * null.
	 */
	public final PageConfig getPageConfig(int index) {
		return this.pagerConfig.pageConfigs.get(index);
	}

	public final void broadcastToPages(String eventName, Object data) {
		for (BaseFrameView page : this.pages) {
			WebViewHost wv = page.getWebView();
			wv.fireEvent(eventName, data);
		}
	}

	/**
	 * Stops at the first web view that handles the key and returns true, and returns false when
	 * none does.
	 */
	public boolean executeOnPages(KeyEvents.KeyAction key) {
		for (BaseFrameView page : this.pages) {
			WebViewHost wv = page.getWebView();
			if (wv.dispatchKeyAction(key)) {
				return true;
			}
		}
		return false;
	}

	public void resumeAll() {
		for (BaseFrameView page : this.pages) {
			WebViewHost wv = page.getWebView();
			wv.resume();
		}
	}

	public void pauseAll() {
		for (BaseFrameView page : this.pages) {
			WebViewHost wv = page.getWebView();
			wv.pause();
		}
	}

	public final void stopAllLoading() {
		for (BaseFrameView page : this.pages) {
			WebViewHost wv = page.getWebView();
			wv.stopLoading();
		}
	}

	/**
	 * Each page is hidden, detached from the pager and has its web view destroyed before the list
	 * and config are cleared.
	 */
	public final void destroyAll() {
		for (BaseFrameView page : this.pages) {
			page.setVisibility(View.GONE);
			removeView(page);

			WebViewHost wv = page.getWebView();
			wv.destroy();
		}
		this.pages.clear();
		this.pagerConfig = null;
	}

	private void resetAdapter() {
		this.pages.clear();
		this.adapter = new PageAdapter();
		setAdapter(this.adapter);
		notifyDataChanged();
	}

	private void notifyDataChanged() {
		this.adapter.notifyDataSetChanged();
	}

	class PageAdapter extends PagerAdapter {

		public int getCount() {
			return FrameViewPager.this.pages.size();
		}

		/**
		 * Returning the current list index lets the pager keep or move a page after the list
		 * changes.
		 */
		public int getItemPosition(Object object) {
			int index = FrameViewPager.this.pages.indexOf(object);
			if (index == -1) {
				// Pages no longer in the list are dropped by the pager.
				return PagerAdapter.POSITION_NONE;
			}
			return index;
		}

		/**
		 * Each page view is its own adapter item, so identity is the only check.
		 */
		public boolean isViewFromObject(View view, Object object) {
			if (view == object) {
				return true;
			}
			return false;
		}

		public Object instantiateItem(ViewGroup container, int position) {
			BaseFrameView item = FrameViewPager.this.pages.get(position);
			if (item.getParent() != null) {
				// destroyItem sets View.INVISIBLE. Pages already attached are shown again and
				// reused, and their page is not loaded again.
				if (View.INVISIBLE == item.getVisibility()) {
					item.setVisibility(View.VISIBLE);
				}
				return item;
			}
			// A new page is added to the container, and it is loaded from its config URL only when
			// animateSwitch is on.
			container.addView(item);
			if (FrameViewPager.this.animateSwitch) {
				PageConfig config = FrameViewPager.this.getPageConfig(position);
				item.loadPage(config.url, null);
			}
			return item;
		}

		/**
		 * Whether the view is removed or only hidden depends on shouldRemoveViews. A hidden view
		 * is made visible again by instantiateItem.
		 */
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (FrameViewPager.this.shouldRemoveViews()) {
				View view = (View) object;
				container.removeView(view);
			} else {
				BaseFrameView item = (BaseFrameView) object;
				if (item != null)
					item.setVisibility(View.INVISIBLE);
			}
		}
	}
}
