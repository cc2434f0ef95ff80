/*
 * Covers the window system as page scripts drive it: windows pushed on the WindowStack, frames
 * added to a WindowView, frame groups in a FrameViewPager, drawer and tab layouts, pull to
 * refresh, cross-page events and hardware keys. Each test starts from the app's start page. pages
 * and root are the stack and start window found from its web view. Pages of newly opened windows
 * or frames are wrapped in their own ApiPage and closed at the end. Time moves by idling the main
 * looper: idle for posted work, settle for 500 ms of delayed work, animate for scroller-driven
 * motion.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uzmap.pkg.openapi.PullRefreshListener;
import com.uzmap.pkg.uzcore.CssLayout;
import com.uzmap.pkg.uzcore.DrawerView;
import com.uzmap.pkg.uzcore.NavTabWindow;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.ui.BaseFrameView;
import com.uzmap.pkg.uzcore.ui.FrameContainer;
import com.uzmap.pkg.uzcore.ui.FrameViewPager;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.widget.NavigationBar;
import com.uzmap.pkg.uzcore.widget.TabBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pages open, change and close windows, frames, frame groups, drawer and tab layouts as their
 * script calls the api, and hear each other's events and the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowApiTest {

    /**
     * Relative urls are resolved against this base, so expected loaded urls prepend it.
     */
    private static final String WIDGET = "file:///android_asset/widget/";

    private ApiPage page;
    private WindowStack pages;
    private WindowView root;

    @Before
    public void open() {
        page = ApiPage.open();
        pages = WindowStack.of(page.web);
        root = WindowView.of(page.web);
    }

    @After
    public void close() {
        page.close();
    }

    private static void settle() {
        // Advancing the clock runs delayed tasks that a plain idle would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Lets the view's animation run to its end, a frame at a time. */
    private static void animate(View view) {
        // 60 frames of 16 ms cover about 960 ms. computeScroll is called after each one because
        // drawing, which would call it, does not happen here.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            view.computeScroll();
        }
    }

    private static NativeComponent web(BaseFrameView frame) {
        return (NativeComponent) frame.getWebView();
    }

    private static String loaded(BaseFrameView frame) {
        // Null when the web view has loaded nothing, as with a frame-group page not yet shown.
        return shadowOf(web(frame)).getLastLoadedUrl();
    }

    /** The first view of the type in the tree of view. */
    private static <T extends View> T find(View view, Class<T> type) {
        return ApiPage.find(view, type, null);
    }

    /** The frame of the window whose page is the frame of that name. */
    private static BaseFrameView frame(WindowView window, String name) {
        // Only direct children are searched, matched by their web view's frame name; null when
        // none matches.
        for (int i = 0; i < window.getChildCount(); i++) {
            View child = window.getChildAt(i);
            if (child instanceof BaseFrameView && name.equals(((BaseFrameView) child).getWebView().getFrameName())) {
                return (BaseFrameView) child;
            }
        }
        return null;
    }

    /** The page, loaded, of a window opened on top. */
    private ApiPage top() {
        // The stack's current controller is the top window. Wrapping its frame's web view fires
        // that page's page-finished script.
        return new ApiPage(page.activity, web(pages.getPageController().getPageFrame()));
    }

    @Test
    public void openWinOpensASecondWindowWithItsPageAndCloseWinClosesIt() {
        page.eval("api.openWin({name:'second',url:'second.html',pageParam:{id:7}})");
        ApiPage.idle();

        WindowView second = (WindowView) pages.getPageController();
        assertEquals("second", second.getWinName());
        assertEquals(WIDGET + "second.html", loaded(second.getPageFrame()));
        ApiPage child = top();
        // pageParam reaches the new page as the object given to openWin.
        assertEquals("{\"id\":7}", child.eval("JSON.stringify(api.pageParam)"));
        assertEquals("second", child.eval("api.winName"));
        // windows() lists open windows from the bottom of the stack up.
        assertEquals("[{\"name\":\"root\"},{\"name\":\"second\"}]", page.eval("JSON.stringify(api.windows())"));

        // The same name brings the open window back instead of a third one.
        page.eval("api.openWin({name:'second',url:'second.html'})");
        ApiPage.idle();
        // Still two children: the root window and the one named second.
        assertEquals(2, ((ViewGroup) pages).getChildCount());

        // closeWin with no name closes the caller's own window. The root becomes top, second
        // leaves the view tree and its web view is destroyed.
        child.eval("api.closeWin()");
        ApiPage.idle();
        assertSame(root, pages.getPageController());
        assertNull(second.getParent());
        assertTrue(shadowOf(web(second.getPageFrame())).wasDestroyCalled());
        child.close();
    }

    @Test
    public void framesOpenChangeAndClose() {
        // rect values are in dip and become pixel layout params: y 50 is the top margin and h 100
        // the height.
        page.eval("api.openFrame({name:'list',url:'list.html',rect:{x:0,y:50,w:'auto',h:100}})");
        ApiPage.idle();

        BaseFrameView list = frame(root, "list");
        assertEquals(WIDGET + "list.html", loaded(list));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) list.getLayoutParams();
        assertEquals(UZCoreUtil.dipToPix(50), lp.topMargin);
        assertEquals(UZCoreUtil.dipToPix(100), lp.height);
        assertEquals("[{\"name\":\"list\",\"winName\":\"root\"}]", page.eval("JSON.stringify(api.frames())"));

        // The frame's own page changes its frame: no name needed.
        ApiPage framePage = new ApiPage(page.activity, web(list));
        assertEquals("list", framePage.eval("api.frameName"));
        // Called from the frame's own page with no name. Giving only y moves the top margin to 80
        // dip and keeps the 100 dip height, and hidden sets GONE.
        framePage.eval("api.setFrameAttr({rect:{y:80},hidden:true})");
        ApiPage.idle();
        lp = (RelativeLayout.LayoutParams) list.getLayoutParams();
        assertEquals(UZCoreUtil.dipToPix(80), lp.topMargin);
        assertEquals(UZCoreUtil.dipToPix(100), lp.height);
        assertEquals(View.GONE, list.getVisibility());

        page.eval("api.closeFrame({name:'list'})");
        ApiPage.idle();
        // closeFrame removes both the view and its entry in frames().
        assertNull(frame(root, "list"));
        assertEquals("[]", page.eval("JSON.stringify(api.frames())"));
        framePage.close();

        // A loading of the alert type shows while the frame's page loads.
        page.eval("api.openFrame({name:'slow',url:'list.html',progress:{title:'Loading',text:'wait'}})");
        ApiPage.idle();
        // progress shows a dialog while the frame loads, and a progress of 100 dismisses it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        NativeComponent slow = web(frame(root, "slow"));
        shadowOf(slow).getWebChromeClient().onProgressChanged(slow, 100);
        assertFalse(loading.isShowing());
    }

    @Test
    public void aFrameGroupSwitchesPagesAndTellsThePage() {
        // preload 0 loads only the page at index, so a.html loads and b's page has no url until it
        // is selected.
        page.eval("var at=[];api.openFrameGroup({name:'group',index:0,preload:0,"
                + "frames:[{name:'a',url:'a.html'},{name:'b',url:'b.html'}]},function(ret){at.push(ret.name+ret.index);});");
        settle();
        FrameViewPager group = find(root, FrameViewPager.class);
        assertEquals(WIDGET + "a.html", loaded(group.getPage(0)));
        assertNull(loaded(group.getPage(1)));

        // Selecting index 1 loads b.html on its first showing and calls the group callback with
        // name and index, here "b1".
        page.eval("api.setFrameGroupIndex({name:'group',index:1})");
        settle();
        assertEquals(1, group.getCurrentItem());
        assertEquals(WIDGET + "b.html", loaded(group.getPage(1)));
        page.deliver();
        assertEquals("b1", page.eval("at[at.length-1]"));

        page.eval("api.closeFrameGroup({name:'group'})");
        ApiPage.idle();
        // closeFrameGroup removes the pager from the window.
        assertNull(find(root, FrameViewPager.class));
    }

    @Test
    public void aDrawerLayoutOpensItsPaneWhenItsPageAsks() {
        page.eval("api.openDrawerLayout({name:'drawer',url:'main.html',leftPane:{name:'menu',url:'menu.html'}})");
        settle();
        // The drawer's page frame carries main.html, and its second child is the left pane, a
        // WindowView loading menu.html.
        DrawerView drawer = (DrawerView) pages.getPageController();
        assertEquals(WIDGET + "main.html", loaded(drawer.getPageFrame()));
        WindowView menu = (WindowView) drawer.getChildAt(1);
        assertEquals(WIDGET + "menu.html", loaded(menu.getPageFrame()));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));

        ApiPage main = top();
        // The main page asks with no drawer name, and animate lets the slide finish before the
        // check.
        main.eval("api.openDrawerPane({type:'left'})");
        animate(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        // Back closes the pane first, then the drawer's window.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        animate(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // After the first back the drawer's window is still on top of the stack.
        assertSame(drawer, pages.getPageController());
        main.close();
    }

    @Test
    public void aTabLayoutSwitchesTabsAndFiresItsEvents() {
        page.eval("api.openTabLayout({name:'tabs',navigationBar:{title:'Home'},tabBar:{list:[{text:'One'},{text:'Two'}],"
                + "frames:[{name:'one',url:'one.html'},{name:'two',url:'two.html'}]}})");
        settle();
        NavTabWindow tabs = (NavTabWindow) pages.getPageController();
        FrameViewPager group = find(tabs, FrameViewPager.class);
        // The listener is registered in the first tab's page, which gets the tabframe event when
        // the tab changes.
        ApiPage one = new ApiPage(page.activity, web(group.getPage(0)));
        one.eval("var got=[];api.addEventListener({name:'tabframe'},function(ret){got.push(ret.name+ret.index);});");
        ApiPage.idle();

        // Clicking the tab text 'Two' switches the pager to 1, loads two.html and sets the
        // navigation bar's title to the tab's text.
        assertTrue(ApiPage.find(find(tabs, TabBar.class), TextView.class, "Two").performClick());
        settle();
        assertEquals(1, group.getCurrentItem());
        assertEquals(WIDGET + "two.html", loaded(group.getPage(1)));
        assertEquals("Two", ApiPage.find(find(tabs, NavigationBar.class), TextView.class, "Two").getText().toString());
        one.deliver();
        assertEquals("two1", one.eval("got[got.length-1]"));

        // A page that takes the tab clicks gets them, and the tab stays.
        one.eval("var clicked=-1;api.addEventListener({name:'tabitembtn'},function(ret){clicked=ret.index;});");
        ApiPage.idle();
        ApiPage.find(find(tabs, TabBar.class), TextView.class, "One").performClick();
        settle();
        one.deliver();
        // The click reaches the listener as index 0, while the pager stays at 1.
        assertEquals(0, ((Number) one.eval("clicked")).intValue());
        assertEquals(1, group.getCurrentItem());
        one.close();
    }

    @Test
    public void aTabItemChangeInATabLayoutWithoutTabBarDoesNothing() {
        // No tabBar is given, so setTabBarItemAttr has no tab to change and the tab window stays
        // on top.
        page.eval("api.openTabLayout({name:'tabs',url:'main.html',navigationBar:{title:'Home'}})");
        settle();
        ApiPage main = top();
        main.eval("api.setTabBarItemAttr({index:0,title:'One'})");
        ApiPage.idle();
        assertTrue(pages.getPageController() instanceof NavTabWindow);
        main.close();
    }

    @Test
    public void aFrameGroupOpenedAgainDestroysItsOldPages() throws Exception {
        page.eval("api.openFrameGroup({name:'group',frames:[{name:'a',url:'a.html'},{name:'b',url:'b.html'}]})");
        settle();
        FrameViewPager group = find(root, FrameViewPager.class);
        BaseFrameView old = group.getPage(0);
        // open is private to the pager class. Invoking it again rebuilds the group: the old first
        // page's web view is destroyed and two new pages load, a.html first.
        java.lang.reflect.Method open = group.getClass().getDeclaredMethod("open");
        open.setAccessible(true);
        open.invoke(group);
        settle();
        assertTrue(shadowOf(web(old)).wasDestroyCalled());
        assertEquals(2, group.getPageCount());
        assertEquals(WIDGET + "a.html", loaded(group.getPage(0)));
    }

    @Test
    public void aRectFitsItsBoundsAndAlignsToTheBottomByItsMarginBottom() throws Exception {
        // A marginBottom with no top margin gives bottom gravity, and 100 × 50 fits a 300 × 300
        // box. A top margin of 400 places the rect outside it.
        CssLayout rect = CssLayout.from(new JSONObject("{w:100,h:50,marginBottom:10}"));
        assertEquals(Gravity.BOTTOM, rect.toFrameLayoutParams().gravity);
        assertTrue(rect.fitsIn(300, 300));
        assertFalse(CssLayout.from(new JSONObject("{w:100,h:50,marginTop:400}")).fitsIn(300, 300));
    }

    @Test
    public void switchTabByUrlSelectsTheTabOfThatFrame() {
        page.eval("api.openTabLayout({name:'tabs',tabBar:{list:[{text:'One'},{text:'Two'}],"
                + "frames:[{name:'one',url:'one.html'},{name:'two',url:'two.html'}]}})");
        settle();
        FrameViewPager group = find((NavTabWindow) pages.getPageController(), FrameViewPager.class);
        ApiPage one = new ApiPage(page.activity, web(group.getPage(0)));
        // switchTab with a url selects the tab whose frame has that url, here index 1.
        one.eval("api.switchTab({url:'two.html'})");
        settle();
        assertEquals(1, group.getCurrentItem());
        one.close();
    }

    @Test
    public void theMenuKeyReachesADrawerLayoutsMainPage() {
        page.eval("api.openDrawerLayout({name:'drawer',url:'main.html',leftPane:{name:'menu',url:'menu.html'}})");
        settle();
        ApiPage main = top();
        main.eval("var menus=0;api.addEventListener({name:'keymenu'},function(ret){menus++;});");
        ApiPage.idle();

        // onKeyDown reports the menu key as handled, and the drawer's main page hears keymenu
        // once.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        main.deliver();
        assertEquals(1, ((Number) main.eval("menus")).intValue());
        main.close();
    }

    @Test
    public void pullingThePageDownRefreshesItUntilThePageSaysDone() {
        // Setting header info enables pull to refresh on the root page's frame, and the callback
        // counts refreshes.
        page.eval("var refreshed=0;api.setRefreshHeaderInfo({textLoading:'Wait'},function(){refreshed++;});");
        ApiPage.idle();
        FrameContainer frame = (FrameContainer) root.getPageFrame();
        final List<String> heard = new ArrayList<String>();
        // Set after the page's call, this listener records each transition of the frame's refresh
        // state.
        frame.setPullRefreshListener(new PullRefreshListener() {
            public void onStateChange(int state) {
                heard.add("state" + state);
            }

            public void onRelease() {
                heard.add("release");
            }

            public void onRefreshing() {
                heard.add("refreshing");
            }

            public void onForceRefresh() {
                heard.add("force");
            }
        });

        // Down at y 10, moves to 40 and 400, up at 400, all at x 50. The small move gives state 1,
        // the long pull state 2, and the release leads to state 3 and refreshing, firing the
        // page's callback once.
        for (int[] touch : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], 50, touch[1], 0));
        }
        page.deliver();
        assertEquals(1, ((Number) page.eval("refreshed")).intValue());
        assertEquals(Arrays.asList("state1", "state2", "release", "state3", "refreshing"), heard);
        // The header's first TextView shows textLoading while refreshing.
        assertEquals("Wait", find(frame, TextView.class).getText().toString());
        assertTrue(frame.hasActiveRefresh());

        // refreshHeaderLoadDone ends the active refresh and returns the state to 0.
        page.eval("api.refreshHeaderLoadDone()");
        ApiPage.idle();
        assertFalse(frame.hasActiveRefresh());
        assertEquals("state0", heard.get(heard.size() - 1));
    }

    @Test
    public void sendEventReachesTheListenerOfAnotherPage() {
        // The root page listens before it opens the editor window, so the event crosses pages.
        page.eval("var got=null;api.addEventListener({name:'saved'},function(ret){got=ret;});");
        page.eval("api.openWin({name:'editor',url:'editor.html'})");
        ApiPage.idle();
        ApiPage editor = top();

        // The editor's sendEvent reaches root's listener with extra as its argument, read after
        // deliver.
        editor.eval("api.sendEvent({name:'saved',extra:{id:3}})");
        ApiPage.idle();
        page.deliver();
        assertEquals(3, ((Number) page.eval("got.id")).intValue());
        editor.close();
    }

    @Test
    public void thePagesRequestsReachTheActivity() {
        // Each call changes the activity: the full-screen and keep-screen-on window flags, and
        // 'landscape_left' as SCREEN_ORIENTATION_LANDSCAPE.
        page.eval("api.setFullScreen({fullScreen:true});api.setKeepScreenOn({keepOn:true});"
                + "api.setScreenOrientation({orientation:'landscape_left'});");
        ApiPage.idle();
        int flags = page.activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.activity.getRequestedOrientation());

        // showLaunchView adds one child to the RootLayout, and removeLaunchView takes it away
        // again.
        RootLayout rootLayout = find(page.activity.getWindow().getDecorView(), RootLayout.class);
        int views = rootLayout.getChildCount();
        page.eval("api.showLaunchView();");
        ApiPage.idle();
        assertEquals(views + 1, rootLayout.getChildCount());
        page.eval("api.removeLaunchView();");
        ApiPage.idle();
        assertEquals(views, rootLayout.getChildCount());
    }

    @Test
    public void theBackKeyReachesThePagesListenerBeforeItsWindowCloses() {
        page.eval("api.openWin({name:'second',url:'second.html'})");
        ApiPage.idle();
        WindowView second = (WindowView) pages.getPageController();
        ApiPage child = top();
        child.eval("var backs=0;api.addEventListener({name:'keyback'},function(ret){backs++;});");
        ApiPage.idle();

        // While the page listens for keyback, back is reported handled, sent to the page once, and
        // the window stays on top.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        child.deliver();
        assertEquals(1, ((Number) child.eval("backs")).intValue());
        assertSame(second, pages.getPageController());

        child.eval("api.removeEventListener({name:'keyback'})");
        ApiPage.idle();
        // With the listener removed, back closes the window and the root is on top again.
        assertTrue(page.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertSame(root, pages.getPageController());
        child.close();
    }
}
