/*
 * Builds a window with an optional navigation bar pinned to the top and an optional tab bar pinned
 * to the bottom, both taken from the TabLayoutInfo handed to init. Each child added with fit-bars
 * layout params gets the visible bars' heights added to its top and bottom margins. These offsets
 * are recorded per child, so hiding a bar, changing immersive state or removing the child can
 * adjust or restore them. Bar taps and key presses become named events fired on EventHosts. Tab
 * selection switches the "tab_frames" frame group, and paging inside that group selects the
 * matching tab.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evdavex.core.layout.LayoutUtils;
import com.evdavex.common.util.StringUtil;
import com.uzmap.pkg.extension.util.StatusBarUtil;
import com.uzmap.pkg.platform.widget.pager.OnPageSelectedListener;
import com.uzmap.pkg.uzcore.external.JsonParams;
import com.uzmap.pkg.uzcore.external.ViewUtils;
import com.uzmap.pkg.uzcore.ui.ContentPage;
import com.uzmap.pkg.uzcore.ui.EventHost;
import com.uzmap.pkg.uzcore.widget.BarInfo;
import com.uzmap.pkg.uzcore.widget.BarMargins;
import com.uzmap.pkg.uzcore.widget.BarView;
import com.dorrobex.engine.util.DensityUtils;
import com.uzmap.pkg.uzcore.widget.NavigationBar;
import com.uzmap.pkg.uzcore.widget.ScrollHelper;
import com.uzmap.pkg.uzcore.widget.TabBar;
import com.uzmap.pkg.uzcore.widget.TabLayoutInfo;
import com.uzmap.pkg.uzcore.widget.TabSettings;
import com.uzmap.pkg.uzcore.widget.WindowLayout;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.param.ActionParam;
import com.uzmap.pkg.uzcore.uzmodule.param.EventParam;
import com.uzmap.pkg.uzcore.uzmodule.param.FrameGroupParam;
import com.uzmap.pkg.uzcore.uzmodule.param.WindowParam;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 顶部携带导航栏、底部携带标签栏的级别窗口，它与其父类的差别在于：
 * 从app层面来说负责处理导航栏和标签栏的各种功能，包括显/隐、点击事件等
 * @see WindowView
 */
public class NavTabWindow extends WindowView {

    /**
     * Set by init from its context argument. It also serves as the default parameter for close.
     */
    private TabLayoutInfo layoutInfo;
    /**
     * True once attachContent has received no content view. Key handling, key-name listeners,
     * close and isEmptyWindow then all go through this window's own event hosts and bars.
     */
    private boolean emptyContent = false;

    /**
     * Keyed by host path. Insertion order sets the order in which handleKey asks the hosts and
     * broadcastEvent fires on them.
     */
    private final LinkedHashMap<String, EventHost> eventHosts = new LinkedHashMap<String, EventHost>();
    /**
     * Keyed by the child's hashCode. Holds the margin amounts this window added to each fit-bars
     * child for the bars.
     */
    private HashMap<Integer, BarMargins> hostMargins = new HashMap<Integer, BarMargins>();

    private NavigationBar navBar;
    private TabBar tabBar;

    public NavTabWindow(Context context, WindowStack windowStack) {
        super(context, windowStack);
    }

    /**
     * The bars are created and added before super.init, so any content added afterwards sees their
     * heights when its margins are tracked. Tab frames are opened later through a posted runnable.
     */
    @Override
    public void init(UZModuleContext context) {
        layoutInfo = (TabLayoutInfo) context;
        if (layoutInfo.getNavBarStyle() != null) {
            navBar = new NavigationBar(getContext());
            navBar.setup(layoutInfo.getNavBarStyle());
            navBar.setId(View.generateViewId());
            RelativeLayout.LayoutParams lp = LayoutUtils.createRelativeParams(RelativeLayout.LayoutParams.MATCH_PARENT, navBar.getBarHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            navBar.setLayoutParams(lp);
            addView(navBar);
            // Paired with the nav bar; draw paints it in a 5dp band just below the bar.
            bottomShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x22000000, 0});

            setFullscreen(layoutInfo.fullscreen);

            navBar.setOnActionListener(new BarView.OnActionListener() {
                @Override
                public void onAction(int action, Object extra) {
                    onNavEvent(action, extra);
                }
            });

            navBar.setOnViewClickListener(new BarView.OnViewClickListener() {
                @Override
                public void onViewClick(int action, View view) {
                    onNavViewClick(action, view);
                }
            });

            // Hiding here finds no tracked children to shift. Content added later sees the bar as
            // hidden and gets no top margin for it.
            if (layoutInfo.isNavBarHidden()) {
                setNavBarHidden(true, false);
            }

        }
        if (layoutInfo.getTabSettings() != null) {
            tabBar = new TabBar(getContext());
            tabBar.setId(View.generateViewId());
            tabBar.setOnTabListener(new TabBar.OnTabListener() {
                @Override
                public boolean onItemClick(int index) {
                    return onTabClick(index);
                }

                @Override
                public void onItemSelected(int index) {
                    onTabSelected(index);
                }
            });
            tabBar.setup(layoutInfo.getTabSettings());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tabBar.getViewHeight());
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            tabBar.setLayoutParams(lp);
            addView(tabBar);
            topShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x22000000, 0});

            if (layoutInfo.isTabBarHidden()) {
                setTabBarHidden(true, false);
            }
        }

        // Clears the skip-draw flag so the overridden draw runs and can paint the shadows.
        setWillNotDraw(false);
        super.init(context);

        if (layoutInfo.getTabSettings() != null) {
            // 稍作延迟后再打开标签页对应的frame组
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    initTabFrames(layoutInfo.getTabSettings());
                }
            }, 3);
        }

        // Registered after super.init, so children added before this point never reach
        // onChildAdded.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewRemoved(View parent, View child) {
                onChildRemoved(child);
            }

            @Override
            public void onChildViewAdded(View parent, View child) {
                onChildAdded(child);
            }
        });
    }

    /**
     * Real content goes in at index 0, under both bars, with fit-bars params. The addView override
     * then adds the bar heights to its margins.
     */
    @Override
    protected boolean attachContent(View child) {
        if (child == null) {
            emptyContent = true;
            return false;
        }

        WindowLayout.LayoutParams lp = LayoutUtils.newWindowParams();
        lp.setFitBars(true);
        child.setLayoutParams(lp);
        addView(child, 0);

        ViewUtils.setLayerType(child, View.LAYER_TYPE_NONE);
        return true;
    }

    /**
     * Null until applyImmerse first runs, so the first call is never skipped as unchanged.
     */
    private Boolean lastFullscreen;
    @Override
    public void setFullscreen(boolean fullscreen) {
        // Outside the container's immersive state, the bars and padding are left unchanged.
        if (!WebContainer.getInstanceOrNull(getContext()).isImmerseState()) {
            return;
        }

        applyImmerse(fullscreen);
    }

    /**
     * ViewGroup's other addView overloads end here. Margins are tracked before the real add, so
     * the hierarchy listener's onChildAdded already finds the hostMargins entry.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // 标签栏和导航栏付给其默认margin则不跟踪。
        if (child == navBar || child == tabBar) {
            super.addView(child, index, params);
            return;
        }

        trackChildMargins(child, params);

        super.addView(child, index, params);
    }

    /**
     * close((WindowParam) null) passes a one-element array holding null, so candidate becomes
     * layoutInfo. A non-null first argument is passed on unchanged.
     */
    @Override
    public void close(WindowParam... params) {
        // An empty window asks windowStack to close it only when it has a tab bar; otherwise close
        // does nothing.
        if (emptyContent) {
            if (tabBar != null) {
                windowStack.requestClose(this);
            }
            return;
        }
        WindowParam candidate = null;
        if (params != null && params.length > 0) {
            candidate = params[0];
        }
        if (candidate == null || candidate == layoutInfo) {
            candidate = layoutInfo;
        }
        super.close(candidate);
    }

    /**
     * Action codes other than the four listed are dropped here and are not passed to the
     * superclass.
     */
    @Override
    public void handleAction(ActionParam args) {
        switch (args.action) {
            case 113:
                handleBarStyle(args);
                break;

            case 114:
                handleTabBarCommand(args);
                break;

            case 115:
                updateTabItem(args);
                break;

            case 117:
                updateNavBar(args);
                break;

            default:
                break;
        }

    }

    /**
     * Reports the nav bar's title height, not its full bar height.
     */
    @Override
    public BarInfo getNavBarInfo() {
        BarInfo padInfo = new BarInfo();
        padInfo.hidden = navBar.isHidden();
        padInfo.height = navBar.getTitleHeight();
        return padInfo;
    }

    /**
     * Nav element names always go to a local host. Key names do so only for an empty window; all
     * other names fall through to the superclass.
     */
    @Override
    public boolean addEventListener(EventParam event) {
        if (KeyEvents.isNavElement(event.name)) {
            addHostListener(event);
            return true;
        } else if (emptyContent && KeyEvents.isKeyName(event.name)) {
            addHostListener(event);
            return true;
        }

        return super.addEventListener(event);
    }

    @Override
    public boolean removeEventListener(EventParam event) {
        // Removal is handled locally if any host has a listener with this name. The host named by
        // the event is created if it does not exist yet.
        if (hasHandler(event.name)) {
            removeHostListener(event);
            return true;
        }

        return super.removeEventListener(event);
    }

    /**
     * With no content, each host is asked in insertion order, and the first one that handles the
     * key stops the search.
     */
    @Override
    public boolean handleKey(KeyEvents.KeyAction action) {
        if (!emptyContent) {
            return super.handleKey(action);
        }

        for (EventHost host : eventHosts.values()) {
            if (host.handleKey(action)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The broadcast to the hosts happens in both cases. A window with content therefore dispatches
     * to the superclass and then also fires action.keyName with keyCode and longPress.
     */
    @Override
    public void dispatchKey(KeyEvents.KeyAction action, boolean longPress) {
        if (!emptyContent) {
            super.dispatchKey(action, longPress);
        }

        if (action != null) {
            JsonParams detail = new JsonParams();
            detail.put("keyCode", action.keyCode);
            detail.put("longPress", longPress);

            broadcastEvent(action.keyName, detail);
        }
    }

    @Override
    public String getWinName() {
        return layoutInfo != null ? layoutInfo.getName() : null;
    }

    /**
     * An unset scroll type is reported as 0.
     */
    @Override
    public int getScrollType() {
        int scroll = super.getScrollType();
        return scroll == WindowParam.UNSET ? 0 : scroll;
    }

    @Override
    public boolean isEmptyWindow() {
        if (emptyContent) {
            return true;
        }

        return super.isEmptyWindow();
    }

    /**
     * Bar heights are pixels and are converted with pxToDp before being subtracted. An absent or
     * hidden bar subtracts 0, so with only a hidden nav bar the result is just the visual height
     * minus the tab bar.
     */
    @Override
    public int getContentHeight() {
        final int screenHeight = WebContainer.getInstanceOrNull(getContext()).getVisualHeight(true);
        final int navHeight = navBar == null || navBar.isHidden() ? 0 : navBar.getBarHeight();
        final int tabHeight = tabBar == null || tabBar.isHidden() ? 0 : tabBar.getBarHeight();
        return screenHeight - DensityUtils.pxToDp(navHeight) - DensityUtils.pxToDp(tabHeight);
    }

    /**
     * Only tracked children are affected. Their recorded offsets are removed from the map and
     * passed to restore together with the child's current margin params.
     */
    private void onChildRemoved(View child) {
        int key = child.hashCode();
        if (hostMargins.containsKey(key)) {
            BarMargins margins = hostMargins.remove(key);
            margins.restore((MarginLayoutParams) child.getLayoutParams());
        }
    }

    /**
     * When a child with tracked margins is added, both bars are raised above it. The tab bar goes
     * first and the nav bar ends on top.
     */
    private void onChildAdded(View child) {
        if (hostMargins.isEmpty() || !hostMargins.containsKey(child.hashCode())) {
            return;
        }

        if (tabBar != null) {
            tabBar.bringToFront();
        }

        if (navBar != null) {
            navBar.bringToFront();
        }
    }

    /**
     * Skipped when the mode has not changed. The nav bar recomputes its height from the status bar
     * height, its layout height is updated, and tracked children get margins matching the new
     * height. Outside fullscreen the window pads its top by the status bar height.
     */
    private void applyImmerse(boolean fullscreen) {
        if (navBar == null) {
            return;
        }

        if (lastFullscreen != null && fullscreen == lastFullscreen) {
            return;
        }

        final int statusHeight = StatusBarUtil.getStatusBarHeight(getContext());
        navBar.setFullscreen(fullscreen, statusHeight);
        final int newNavHeight = navBar.getBarHeight();
        navBar.getLayoutParams().height = newNavHeight;

        reapplyChildMargins();

        if (fullscreen) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(0, statusHeight, 0, 0);
        }
        lastFullscreen = fullscreen;
    }

    /**
     * Example: with a visible nav bar of 120px and a visible tab bar of 150px, a fit-bars child at
     * margins 0/0 ends at top 120 and bottom 150, and its BarMargins records the same 120 and 150.
     * A hidden bar adds nothing for its side.
     */
    private void trackChildMargins(View child, ViewGroup.LayoutParams params) {
        if (!(params instanceof WindowLayout.LayoutParams)) {
            return;
        }

        final WindowLayout.LayoutParams lp = (WindowLayout.LayoutParams) params;
        if (lp.isFitBars()) {
            final BarMargins margins = new BarMargins();

            if (navBar != null && !navBar.isHidden()) {
                final int navHeight = navBar.getBarHeight();
                lp.topMargin += navHeight;
                margins.addTop(navHeight);
            }

            if (tabBar != null && !tabBar.isHidden()) {
                final int tabHeight = tabBar.getBarHeight();
                lp.bottomMargin += tabHeight;
                margins.addBottom(tabHeight);
            }

            hostMargins.put(child.hashCode(), margins);
        }
    }

    /**
     * Each tracked fit-bars child has its recorded offsets reset through BarMargins, then gets
     * fresh offsets from the bars' current heights and visibility. Used after the nav bar height
     * changes.
     */
    private void reapplyChildMargins() {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == navBar || child == tabBar) {
                continue;
            }

            final BarMargins margins = hostMargins.get(child.hashCode());
            if (margins != null) {
                final ViewGroup.LayoutParams params = child.getLayoutParams();
                if (!(params instanceof WindowLayout.LayoutParams)) {
                    continue;
                }

                final WindowLayout.LayoutParams lp = (WindowLayout.LayoutParams) params;
                if (lp.isFitBars()) {
                    margins.reset(lp);

                    if (navBar != null && !navBar.isHidden()) {
                        final int navHeight = navBar.getBarHeight();
                        lp.topMargin += navHeight;
                        margins.addTop(navHeight);
                    }

                    if (tabBar != null && !tabBar.isHidden()) {
                        final int tabHeight = tabBar.getBarHeight();
                        lp.bottomMargin += tabHeight;
                        margins.addBottom(tabHeight);
                    }
                }
            }
        }
    }

    /**
     * Type 0 moves top margins by the nav bar height and type 1 moves bottom margins by the tab
     * bar height. Shrink subtracts the height, otherwise it is added, and the record is changed to
     * match. Only children with a hostMargins entry are touched.
     */
    private void shiftChildMargins(int type, boolean shrink) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child == navBar || child == tabBar) {
                continue;
            }

            final BarMargins margins = hostMargins.get(child.hashCode());
            if (margins != null) {
                final ViewGroup.LayoutParams params = child.getLayoutParams();
                if (!(params instanceof WindowLayout.LayoutParams)) {
                    continue;
                }

                final WindowLayout.LayoutParams lp = (WindowLayout.LayoutParams) params;

                if (0 == type) {
                    final int navHeight = navBar.getBarHeight();
                    if (shrink) {
                        lp.topMargin -= navHeight;
                        margins.removeTop(navHeight);
                    } else {
                        lp.topMargin += navHeight;
                        margins.addTop(navHeight);
                    }
                } else if (1 == type) {
                    final int tabHeight = tabBar.getBarHeight();
                    if (shrink) {
                        lp.bottomMargin -= tabHeight;
                        margins.removeBottom(tabHeight);
                    } else {
                        lp.bottomMargin += tabHeight;
                        margins.addBottom(tabHeight);
                    }
                }
            }
        }

    }

    /**
     * Hosts are destroyed and both maps cleared before the superclass teardown.
     */
    @Override
    public void destroy() {
        for (EventHost host : eventHosts.values()) {
            host.destroy();
        }
        eventHosts.clear();
        hostMargins.clear();
        super.destroy();
    }

    /**
     * Back is handled in this order: a "navbackbtn" listener if present, else a back key some
     * handler accepts, else closing this window. Other item actions report their index and extra
     * as "navitembtn".
     */
    private void onNavEvent(int what, Object extra) {
        if (what == NavigationBar.ACTION_BACK) {
            if (hasHandler("navbackbtn")) {
                broadcastEvent("navbackbtn", null);
            } else if (handleKey(KeyEvents.KeyAction.BACK)) {
                dispatchKey(KeyEvents.KeyAction.BACK, false);
            } else {
                close((WindowParam) null);
            }
            return;
        }

        if (what == NavigationBar.ACTION_TITLE) {
            if (hasHandler("navtitle")) {
                broadcastEvent("navtitle", null);
            }
            return;
        }

        if (hasHandler("navitembtn")) {
            final JsonParams detail = new JsonParams();
            detail.put("index", what);
            detail.put("type", extra);
            broadcastEvent("navitembtn", detail);
        }
    }

    /**
     * Returns true only when a "tabitembtn" listener received the click; the value goes back to
     * TabBar's onItemClick.
     */
    private boolean onTabClick(int index) {
        if (hasHandler("tabitembtn")) {
            final JsonParams detail = new JsonParams();
            detail.put("index", index);
            broadcastEvent("tabitembtn", detail);
            return true;
        }

        return false;
    }

    /**
     * Switches the "tab_frames" group to the selected index and lets the nav bar take on that tab
     * item.
     */
    private void onTabSelected(int index) {
        final FrameGroupParam frameGroup = new FrameGroupParam(null);
        frameGroup.name = "tab_frames";
        frameGroup.index = index;
        frameGroup.scrollEnabled = layoutInfo.getTabSettings().scrollEnabled;
        setFrameGroupIndex(null, frameGroup);

        if (navBar != null) {
            navBar.applyTab(tabBar.getItem(index));
        }
    }

    /**
     * Called when the frame group's pager changes page. It selects the matching tab and reports
     * that frame's name and index as "tabframe".
     */
    private void onTabFrameChanged(int index) {
        tabBar.select(index);
        if (hasHandler("tabframe")) {
            final JsonParams detail = new JsonParams();
            detail.put("name", layoutInfo.getTabSettings().frames.get(index).name);
            detail.put("index", index);
            broadcastEvent("tabframe", detail);
        }
    }

    /**
     * Keys that are absent or null leave their bar untouched, and "animated" defaults to true.
     */
    private void handleBarStyle(ActionParam args) {
        if (navBar != null) {
            if (!args.isNull("title")) {
                navBar.setTitle(args.optString("title"));
            }

            if (!args.isNull("hideNavigationBar")) {
                setNavBarHidden(args.optBoolean("hideNavigationBar"), args.optBoolean("animated", true));
            }
        }

        if (tabBar != null && !args.isNull("hideTabBar")) {
            setTabBarHidden(args.optBoolean("hideTabBar"), args.optBoolean("animated", true));
        }
    }

    private void handleTabBarCommand(ActionParam args) {
        if (tabBar == null) {
            return;
        }

        // A url, taken relative to the calling page as the frames' urls are, selects the tab whose
        // frame has it.
        String url = args.isNull("url") ? null : resolve(args.getWebView(), args.optString("url"));
        for (int i = 0; url != null && i < layoutInfo.getTabSettings().frames.size(); i++) {
            if (url.equals(layoutInfo.getTabSettings().frames.get(i).url)) {
                tabBar.select(i);
                onTabSelected(i);
            }
        }

        // The tab bar gets the update whether or not a url matched.
        tabBar.update(args);
    }

    /**
     * Margins are shifted while isHidden still reports the old state. The early return keeps a
     * repeated request from shifting them twice.
     */
    private void setNavBarHidden(boolean hidden, boolean animated) {
        if (hidden == navBar.isHidden()) {
            return;
        }

        shiftChildMargins(0, hidden);
        navBar.setHidden(hidden, animated);
    }

    private void setTabBarHidden(boolean hidden, boolean animated) {
        if (hidden == tabBar.isHidden()) {
            return;
        }

        shiftChildMargins(1, hidden);
        tabBar.setHidden(hidden, animated);
    }

    /**
     * Requests without an index are ignored.
     */
    private void updateTabItem(ActionParam args) {
        if (tabBar == null || args.isNull("index")) {
            return;
        }

        tabBar.updateItem(args);
    }

    private void updateNavBar(ActionParam args) {
        if (navBar == null) {
            return;
        }

        navBar.update(args);
    }

    /**
     * Opens all tab frames as the "tab_frames" group at settings.current, with pager changes fed
     * to onTabFrameChanged. The nav bar then shows the current tab's item. Nothing happens without
     * frames.
     */
    private void initTabFrames(TabSettings settings) {
        List frames = settings.frames;
        if (frames == null || frames.size() == 0) {
            return;
        }

        final FrameGroupParam frameGroup = new FrameGroupParam(null);
        frameGroup.frames = frames;
        frameGroup.name = "tab_frames";
        frameGroup.index = settings.current;
        frameGroup.background = settings.background;
        frameGroup.scrollEnabled = settings.scrollEnabled;
        frameGroup.preload = settings.preload;
        frameGroup.pageListener = new OnPageSelectedListener() {
            @Override
            public void onPageSelected(int index) {
                onTabFrameChanged(index);
            }
        };
        WindowLayout.LayoutParams lp = LayoutUtils.newWindowParams();
        lp.setFitBars(true);
        // The group's rect carries fit-bars params, so the group is sized to sit between the
        // visible bars like the main content.
        frameGroup.rect = new CssLayout(lp);

        openFrameGroup(null, frameGroup);

        if (navBar != null) {
            navBar.applyTab(tabBar.getItem(settings.current));
        }
    }


    /**
     * Paired with the tab bar; draw paints it in a 5dp band just above the bar.
     */
    private Drawable topShadow;
    private Drawable bottomShadow;
    /**
     * The shadows are drawn after the children, so they sit on top of the content next to each
     * bar.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (topShadow != null && tabBar != null) {
            int h = DensityUtils.dpToPx(5);
            int right = tabBar.getRight();
            int left = tabBar.getLeft();
            int top = tabBar.getTop();
            topShadow.setBounds(left, top - h, right, top);
            topShadow.draw(canvas);
        }

        if (bottomShadow != null && navBar != null) {
            int h = DensityUtils.dpToPx(5);
            int right = navBar.getRight();
            int left = navBar.getLeft();
            int bottom = navBar.getBottom();
            bottomShadow.setBounds(left, bottom, right, bottom + h);
            bottomShadow.draw(canvas);
        }
    }

    /**
     * The host named by the event is created if it does not exist yet.
     */
    private void addHostListener(EventParam event) {
        EventHost host = getEventHost(event.getHost());

        host.addListener(event);
    }

    private void removeHostListener(EventParam event) {
        EventHost host = getEventHost(event.getHost());

        host.removeListener(event.name);
    }

    /**
     * True if any host has a listener for this name.
     */
    private boolean hasHandler(String evName) {
        for (EventHost host : eventHosts.values()) {
            if (host.hasListener(evName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fires on every host in insertion order, whether or not each one has a listener for the name.
     */
    private void broadcastEvent(String name, JsonParams extra) {
        for (EventHost host : eventHosts.values()) {
            host.fire(name, extra);
        }
    }

    /**
     * An empty path maps to the shared "event_empty_host" entry. A missing host is created and
     * kept for later calls.
     */
    private EventHost getEventHost(String path) {
        if (StringUtil.isEmpty(path)) {
            path = "event_empty_host";
        }

        EventHost host = eventHosts.get(path);
        if (host == null) {
            host = new EventHost(getContext());
            eventHosts.put(path, host);
        }

        return host;
    }

    /**
     * A title tap scrolls this window to the top unless the content page reports being busy.
     */
    private void onNavViewClick(int what, View view) {
        if (what == NavigationBar.ACTION_TITLE) {
            ContentPage contentPage = getContentPage();
            if (contentPage != null && contentPage.isBusy()) {
                return;
            }

            ScrollHelper.scrollToTop(this);
        }
    }

}
