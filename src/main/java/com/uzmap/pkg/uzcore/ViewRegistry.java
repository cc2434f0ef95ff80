/*
 * Keeps standalone frame views and pager widgets by name, plus result callbacks keyed by string.
 * Lookups check standalone views before searching widgets. Bulk operations such as events, keys,
 * pause and resume, stopping and destroying walk standalone views first and widgets after, in the
 * order they were added. destroyAll detaches and destroys everything and empties all three maps.
 */
package com.uzmap.pkg.uzcore;

import android.view.ViewGroup;

import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.FrameViewPager;
import com.uzmap.pkg.uzcore.ui.PageRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Activit Widget 维护器， 用于管理 Window 的记录维护
 */
final class ViewRegistry {

    /**
     * Insertion-ordered with an initial capacity of 3. Adding again under an existing name keeps
     * the name's original position.
     */
    private LinkedHashMap<String, BaseFrameView> pageViews = new LinkedHashMap<String, BaseFrameView>(
            3);

    /**
     * One callback per key; a later addCallback with the same key replaces the earlier one.
     */
    private HashMap<String, ResultCallback> callbacks;

    private LinkedHashMap<String, FrameViewPager> widgets = new LinkedHashMap<String, FrameViewPager>();

    ViewRegistry() {
        callbacks = new HashMap<String, ResultCallback>();
    }

    /**
     * Standalone views win, so a name registered both standalone and inside a widget resolves to
     * the standalone view.
     */
    final BaseFrameView findView(String name) {
        BaseFrameView pageView = getPageView(name);
        if (pageView == null) {
            return findInWidgets(name);
        }
        return pageView;
    }

    /**
     * Builds a new list: attached standalone views first, then each widget's visible pages in
     * widget order.
     */
    public List<BaseFrameView> listViews() {
        List<BaseFrameView> views = new ArrayList<BaseFrameView>();
        for (BaseFrameView h : pageViews.values()) {
            // Page views are filtered by isAttached, like the frames inside a widget.
            if (h.isAttached()) {
                views.add(h);
            }
        }
        for (FrameViewPager slot : widgets.values()) {
            List<BaseFrameView> inner = slot.getVisiblePages();
            views.addAll(inner);
        }
        return views;
    }

    final BaseFrameView getPageView(String name) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        return pageViews.get(name);
    }

    /**
     * The first widget in insertion order that knows the name wins.
     */
    final BaseFrameView findInWidgets(String name) {
        if (StringUtil.isEmpty(name)) {
            return null;
        }
        BaseFrameView view;
        for (FrameViewPager w : widgets.values()) {
            view = w.findPageByName(name);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    final FrameViewPager findWidget(String name, String child) {
        // A non-empty widget name is looked up directly and child is ignored, so the result can be
        // null even if child exists in another widget. Only an empty name falls back to searching
        // by child.
        if (!StringUtil.isEmpty(name)) {
            return widgets.get(name);
        }
        for (FrameViewPager w : widgets.values()) {
            BaseFrameView h = w.findPageByName(child);
            if (h != null) {
                return w;
            }
        }
        return null;
    }

    final void addCallback(String key, ResultCallback callback) {
        callbacks.put(key, callback);
    }

    final void addPageView(String name, BaseFrameView view) {
        // Any view already under this name is dropped from the map but is not detached or
        // destroyed here.
        pageViews.put(name, view);
    }

    final void removePageView(String name) {
        pageViews.remove(name);
    }

    final void addWidget(String name, FrameViewPager widget) {
        widgets.put(name, widget);
    }

    final void removeWidget(String name) {
        widgets.remove(name);
    }

    final void dispatchResult(String key, int requestCode, int resultCode,
                              String data, String extra) {
        // Argument order shifts: data goes into the callback's result slot and extra into its data
        // slot. An unknown key does nothing.
        ResultCallback callback = callbacks.get(key);
        if (callback != null) {
            callback.onResult(requestCode, resultCode, data, extra);
        }
    }

    /**
     * 事件派发
     */
    final void sendEvent(String eventName, Object detail) {
        // Every registered standalone page gets the event, attached or not, unlike listViews.
        for (BaseFrameView w : pageViews.values()) {
            w.getWebView().fireEvent(eventName, detail);
        }
        for (FrameViewPager w : widgets.values()) {
            w.broadcastToPages(eventName, detail);
        }
    }

    /**
     * true 如果触发 key事件
     */
    final boolean dispatchKey(KeyEvents.KeyAction action) {
        // Stops at the first page that consumes the key, so standalone pages take precedence over
        // widgets.
        for (BaseFrameView w : pageViews.values()) {
            if (w.getWebView().dispatchKeyAction(action)) {
                return true;
            }
        }
        for (FrameViewPager w : widgets.values()) {
            if (w.executeOnPages(action)) {
                return true;
            }
        }
        return false;
    }

    public final void resumeAll() {
        for (BaseFrameView w : pageViews.values()) {
            w.getWebView().resume();
        }
        for (FrameViewPager v : widgets.values()) {
            v.resumeAll();
        }
    }

    public final void pauseAll() {
        for (BaseFrameView w : pageViews.values()) {
            w.getWebView().pause();
        }
        for (FrameViewPager v : widgets.values()) {
            v.pauseAll();
        }
    }

    final void flushFrames() {
        // Only standalone pages are flushed; widgets are not touched.
        for (BaseFrameView w : pageViews.values()) {
            w.getWebView().flushState();
        }
    }

    final void reloadStale() {
        // Reloads only standalone pages whose web view reports it is not ready.
        for (BaseFrameView w : pageViews.values()) {
            if (!w.getWebView().isReady()) {
                w.getWebView().tryReload(true);
            }
        }
    }

    final void clear() {
        // Stops loading only; nothing is removed from the maps, unlike destroyAll.
        for (BaseFrameView w : pageViews.values()) {
            w.getWebView().stopLoading();
        }
        for (FrameViewPager w : widgets.values()) {
            w.stopAllLoading();
        }
    }

    final void destroyAll() {
        for (BaseFrameView w : pageViews.values()) {
            // Each view is detached from its parent before its web view is destroyed. Callbacks
            // are cleared too, so the registry is empty but can be reused afterwards.
            ViewGroup parent = (ViewGroup) w.getParent();
            if (parent != null) {
                parent.removeView(w);
            }
            w.getWebView().destroy();
        }
        pageViews.clear();
        callbacks.clear();
        for (FrameViewPager w : widgets.values()) {
            ViewGroup parent = (ViewGroup) w.getParent();
            if (parent != null) {
                parent.removeView(w);
            }
            w.destroyAll();
        }
        widgets.clear();
    }

    final List<PageRef> listPageRefs(String window) {
        List<PageRef> children = new ArrayList<PageRef>();
        // Standalone pages are tagged with the given window name and widget pages with their
        // widget's name. A widget whose name list is null adds nothing.
        for (String name : pageViews.keySet()) {
            PageRef ref = new PageRef(name);
            ref.windowName = window;
            children.add(ref);
        }
        for (FrameViewPager widget : widgets.values()) {
            List<String> names = widget.getLoadedPageNames();
            if (names == null) {
                continue;
            }
            for (String name : names) {
                PageRef ref = new PageRef(name);
                ref.windowName = widget.getName();
                children.add(ref);
            }
        }
        return children;
    }

}
