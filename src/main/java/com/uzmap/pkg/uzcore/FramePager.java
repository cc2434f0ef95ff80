/*
 * Turns a frame group's parameters into a sideways pager. open copies the frames, preload count
 * and start index into a PagerConfig, and the pager base then calls createPage for each page,
 * which asks the owning window to build the frame. The scroll switch starts from the parameters
 * and can change later. It gates both touch interception and touch handling, so a disabled pager
 * never pages under a finger.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.view.MotionEvent;

import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.FrameViewPager;
import com.uzmap.pkg.uzcore.uzmodule.args.PageConfig;
import com.uzmap.pkg.uzcore.uzmodule.args.PagerConfig;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam;

/**
 * A frame group of a window: its frames page sideways. Each switch is told to the group's
 * listener and to the page that opened it, as {name, index}.
 */
final class FramePager extends FrameViewPager {

    private final WindowView window;
    private final FrameGroupParam param;
    private boolean scrollEnabled;

    FramePager(Context context, WindowView window, FrameGroupParam param) {
        super(context);
        this.window = window;
        this.param = param;
        this.scrollEnabled = param.scrollEnabled;
        setName(param.name);
    }

    @SuppressWarnings("unchecked")
    void open() {
        PagerConfig config = new PagerConfig();
        config.pageConfigs = param.frames;
        config.offscreenLimit = param.preload;
        config.startIndex = param.index;
        applyConfig(config);
    }

    void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public BaseFrameView createPage(PageConfig config) {
        return window.newFrame(config.name, window.entityOf(config.url), config.url, config.pageParam);
    }

    @Override
    public void onPageSwitch(int prePos, int curPos, long duration) {
        if (param.pageListener != null) {
            param.pageListener.onPageSelected(curPos);
        }
        if (param.context != null) {
            // The page at curPos is read after the switch, so the name is that of the frame now
            // shown: moving to the third frame, whose web view is named "news", sends
            // {"name":"news","index":2}.
            param.context.success(new JsonParams().put("name", getPage(curPos).getWebView().getFrameName())
                    .put("index", curPos).toJson().toString(), true, false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With scrolling off this returns false without calling super, so the pager never takes a
        // touch from its frames.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
