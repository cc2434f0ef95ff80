/*
 * Boots EntranceActivity in Robolectric, opens the engine page in a second window and drives
 * native components through script. run adds a log function to each script, runs it, lays the page
 * out at 480 by 800 and drains the main looper. last finds the newest appended view, touch and
 * drag feed synthetic motion events, and logged drains the looper again before searching the
 * "console" log tag. Window counts assume the root window plus the engine window opened in setup.
 */
package com.dorrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.dorrobex.a.i.a.progress.ProgressView;
import com.dorrobex.engine.ui.widget.picker.wheel.PickerController;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.engine.EngineWebViewHost;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.uzmodule.params.OpenWindowParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

/**
 * The native page components on the widget's engine page, opened in a window of the app: each
 * test builds its elements from the page's script, acts as a user would, and reads what the
 * page's listeners logged.
 */
@RunWith(RobolectricTestRunner.class)
public class ComponentsPageTest {

    /**
     * Every window in these tests loads this page.
     */
    private static final String PAGE = "file:///android_asset/widget/engine.js";
    /** Logs each event's type and detail: "<type> <detail as JSON>". */
    private static final String LOG = "function log(e) { console.log(e.type + ' ' + JSON.stringify(e.detail)); }\n";

    /**
     * Set in setup and replaced by each openEngineWindow, so host and root always belong to the
     * top window.
     */
    private WindowStack pages;
    private EngineWebViewHost host;
    private ViewGroup root;

    @Before
    public void openEnginePage() {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        // Lets the activity's posted startup work finish before the window stack is read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The window stack is the first child of the first child of the activity's content view.
        pages = (WindowStack) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        openEngineWindow("engine");
        // Clears the startup logs, so logged only finds messages from the test itself.
        ShadowLog.clear();
    }

    /** Opens a window of the engine page on top; run and last then act on it. */
    private void openEngineWindow(String name) {
        OpenWindowParams params = new OpenWindowParams();
        params.name = name;
        params.url = PAGE;
        pages.openWindow(params);
        // The web view host of the top window, where scripts run and native component views live.
        host = (EngineWebViewHost) ((WindowView) pages.getPageController()).getPageFrame().getWebView();
        // the page's root view, in the page's scroll container
        root = (ViewGroup) ((ViewGroup) host.getChildAt(0)).getChildAt(0);
    }

    /** Runs script on the page and lays the page out on a 480 x 800 screen. */
    private void run(String script) {
        // LOG is prepended so that every script can pass log as an event listener.
        host.execScript(null, LOG + script);
        View page = host.getChildAt(0);
        // An exact 480 by 800 measure gives the components real sizes and positions, which the
        // drag and scroll assertions read.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        // Runs what the script posted to the main thread, such as listeners and animations.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the last element the script appended to the page's root. */
    private View last() {
        // Assumes the script appended at least one element, since an empty root would ask for
        // index -1.
        return root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void anApiCallbackReachesThePage() {
        run("api.setPrefs({key: 'k', value: 'v'});\n"
                + "api.getPrefs({key: 'k'}, function (ret) { console.log('prefs ' + JSON.stringify(ret)); });\n");
        // Expects the stored value to come back through the callback as {"value":"v"}.
        assertTrue(logged("prefs {\"value\":\"v\"}"));
    }

    private static boolean logged(String text) {
        // Drains the looper first, so console messages posted by callbacks are logged before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
            // A substring match, so assertFalse(logged("change")) fails on any message that
            // contains "change".
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Five evenly spaced moves; from x 25 to 125 they land at 45, 65, 85, 105 and 125.
        for (int step = 1; step <= 5; step++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /**
     * %s takes extra attributes for the movable-view, such as its direction.
     */
    private static final String MOVABLE = "var area = engine.createElement('movable-area', {width: '300px', height: '300px'});\n"
            + "engine.appendChild(engine.root, area);\n"
            + "var box = engine.createElement('movable-view', {width: '50px', height: '50px'%s});\n"
            + "engine.appendChild(area, box);\n"
            + "engine.on(box, 'change', log);\n";

    @Test
    public void aDragMovesAMovableViewAndFiresChange() {
        run(String.format(MOVABLE, ", direction: 'all'"));
        ViewGroup area = (ViewGroup) last();
        View box = area.getChildAt(0);

        // The touch starts inside the box and moves 100 right and 60 down, so the box goes from
        // 0,0 to 100,60.
        drag(area, 25, 25, 125, 85);
        assertEquals(100, box.getLeft());
        assertEquals(60, box.getTop());
        assertTrue(logged("change {\"x\":100,\"y\":60,\"source\":\"touch\"}"));
    }

    @Test
    public void aMovableViewStaysWithinTheAreaAndOnItsDirection() {
        run(String.format(MOVABLE, ", direction: 'horizontal'"));
        ViewGroup area = (ViewGroup) last();
        View box = area.getChildAt(0);

        // The finger moves 375 right, but the box stops at the area's width less its own, 300
        // minus 50, which is 250. Horizontal keeps its top at 0 although the finger moved 100
        // down.
        drag(area, 25, 25, 400, 125);
        assertEquals(250, box.getLeft());
        assertEquals(0, box.getTop());

        // without a direction a movable-view does not move
        run(String.format(MOVABLE, ""));
        // last() is now the second area, appended after the first one.
        area = (ViewGroup) last();
        drag(area, 25, 25, 125, 85);
        assertEquals(0, area.getChildAt(0).getLeft());
    }

    @Test
    public void progressShowsItsValueAndFiresActiveEnd() {
        run("var bar = engine.createElement('progress', {max: 200, value: 50});\n"
                + "engine.appendChild(engine.root, bar);\n"
                + "engine.on(bar, 'activeend', log);\n");
        ProgressView bar = (ProgressView) last();
        assertEquals(200, bar.getMax());
        assertEquals(50, bar.getProgress());

        run("engine.setAttributes(bar, {active: true, percent: 30});");
        // percent replaces the max, so the bar shows 30 of 100 rather than keeping the max of 200.
        assertEquals(100, bar.getMax());
        assertEquals(30, bar.getProgress());
        // Advances the clock 100 ms, which the test expects to be enough for the active animation
        // to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(logged("activeend {}"));
    }

    @Test
    public void aStickyViewSticksAtItsTopWhenThePageScrollsPastIt() {
        run("engine.appendChild(engine.root, engine.createElement('view', {height: '300px'}));\n"
                + "var sticky = engine.createElement('sticky', {top: '10px', height: '50px'});\n"
                + "engine.appendChild(engine.root, sticky);\n"
                + "engine.appendChild(engine.root, engine.createElement('view', {height: '2000px'}));\n"
                + "engine.on(sticky, 'scroll', log);\n");
        View page = host.getChildAt(0);
        // The sticky view is second from the end, just before the 2000-pixel filler view.
        View sticky = root.getChildAt(root.getChildCount() - 2);
        // At 100 above the sticky view it is still in its place and reports that distance as
        // scrollTop.
        page.scrollTo(0, sticky.getTop() - 100);
        assertTrue(logged("scroll {\"scrollTop\":100,\"isFixed\":false}"));
        assertEquals(1f, sticky.getAlpha(), 0);

        // past it: the page draws it at its top, in place of the view itself
        page.scrollTo(0, sticky.getTop() + 100);
        // Once scrolled past, the event reports the 10px top offset as scrollTop with isFixed
        // true.
        assertTrue(logged("scroll {\"scrollTop\":10,\"isFixed\":true}"));
        assertEquals(0f, sticky.getAlpha(), 0);
    }

    /**
     * Three swiper pages, each holding one button labelled Page 0 to Page 2.
     */
    private static final String SWIPER = "var swiper = engine.createElement('swiper', {height: '100px'});\n"
            + "engine.appendChild(engine.root, swiper);\n"
            + "for (var i = 0; i < 3; i++) {\n"
            + "  var item = engine.createElement('swiper-item', {});\n"
            + "  engine.appendChild(item, engine.createElement('button', {text: 'Page ' + i}));\n"
            + "  engine.appendChild(swiper, item);\n"
            + "}\n"
            + "engine.on(swiper, 'change', log);\n";

    @Test
    public void aSwiperChangesPageOnCurrentAndFiresChange() {
        run(SWIPER);
        // The swiper's view wraps a ViewPager as its first child.
        ViewPager pager = (ViewPager) ((ViewGroup) last()).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());

        // the page sets the current page: no change event
        run("engine.setAttributes(swiper, {current: 1});");
        assertEquals(1, pager.getCurrentItem());
        assertFalse(logged("change"));

        // auto play moves on: change from autoplay
        run("engine.setAttributes(swiper, {interval: 1000, autoplay: true});");
        // One interval of 1000 ms moves the pager from page 1 to page 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(logged("change {\"current\":2,\"source\":\"autoplay\"}"));
    }

    @Test
    public void aTapOrLongPressOnASwiperPageFiresItsItemEvent() {
        run(SWIPER + "engine.on(swiper, 'itemclick', log);\nengine.on(swiper, 'itemlongclick', log);\n"
                + "engine.setAttributes(swiper, {current: 1});");
        ViewPager pager = (ViewPager) ((ViewGroup) last()).getChildAt(0);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset;
            // with current 1 that is index 1.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        page.performClick();
        assertTrue(logged("itemclick {\"index\":1}"));
        page.performLongClick();
        assertTrue(logged("itemlongclick {\"index\":1}"));
    }

    @Test
    public void aSwiperMakesItsPagesFromDataWithItsTemplate() {
        // A reusable swiper-item acts as a template: each entry given to setData makes one page,
        // with {{index}} and {{item.title}} filled in.
        run("var swiper = engine.createElement('swiper', {height: '100px'});\n"
                + "engine.appendChild(engine.root, swiper);\n"
                + "var item = engine.createElement('swiper-item', {reusable: true});\n"
                + "engine.appendChild(item, engine.createElement('button', {text: '{{index}}: {{item.title}}'}));\n"
                + "engine.appendChild(swiper, item);\n"
                + "engine.callMethod(swiper, 'setData', {data: [{title: 'A'}, {title: 'B'}, {title: 'C'}, {title: 'D'}]});\n");
        ViewPager pager = (ViewPager) ((ViewGroup) last()).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        Button first = (Button) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        // The first page is built from index 0 and title A.
        assertEquals("0: A", first.getText().toString());

        // the range runs to the last entry: B, C and D go
        run("engine.callMethod(swiper, 'removeRange', {start: 1, range: 5});");
        // Four entries less three removed leaves one.
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void aNavigatorTapOpensAWindow() {
        run("var nav = engine.createElement('navigator', {url: 'second.html'});\n"
                + "engine.appendChild(engine.root, nav);\n");
        last().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stack holds root, the engine window from setup and the newly opened second.html.
        assertEquals(3, pages.windows().length());
        WindowView opened = (WindowView) pages.getPageController();
        // The relative url resolves against the engine page's folder, widget/.
        assertEquals("file:///android_asset/widget/second.html", opened.getPageFrame().getWebView().getPageUrl());
    }

    @Test
    public void aNavigateBackTapClosesThePagesWindow() {
        run("var nav = engine.createElement('navigator', {'open-type': 'navigateBack'});\n"
                + "engine.appendChild(engine.root, nav);\n");
        last().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // navigateBack closes the engine window and leaves only the root; the one-second idle lets
        // the close finish.
        assertEquals("[{\"name\":\"root\"}]", pages.windows().toString());
    }

    @Test
    public void aNavigateBackTapWithDeltaClosesThatManyWindows() {
        // The stack is now root, engine and top, and run and last act on top.
        openEngineWindow("top");
        run("var nav = engine.createElement('navigator', {'open-type': 'navigateBack', delta: 2});\n"
                + "engine.appendChild(engine.root, nav);\n");
        last().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // delta 2 closes both top and engine.
        assertEquals("[{\"name\":\"root\"}]", pages.windows().toString());
    }

    @Test
    public void aNavigatorToAnotherAppReportsFailWhenTheAppDoesNotOpen() {
        run("var nav = engine.createElement('navigator', {target: 'miniProgram', 'app-id': 'com.example.other', delta: 'x'});\n"
                + "engine.appendChild(engine.root, nav);\n"
                + "engine.on(nav, 'success', log);\n"
                + "engine.on(nav, 'fail', log);\n"
                + "engine.on(nav, 'complete', log);\n");
        last().performClick();
        // fail comes at once on the tap, while complete comes only later.
        assertTrue(logged("fail {}"));
        assertFalse(logged("complete"));
        // complete arrives within 500 ms after fail, and success never does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(logged("complete {}"));
        assertFalse(logged("success"));
    }

    /**
     * A date picker from 2020-01-01 to 2030-12-31 that starts at 2024-03-15.
     */
    private static final String PICKER = "var picker = engine.createElement('picker', {mode: 'date', start: '2020-01-01', end: '2030-12-31', value: '2024-03-15'});\n"
            + "engine.appendChild(engine.root, picker);\n"
            + "engine.on(picker, 'change', log);\n"
            + "engine.on(picker, 'cancel', log);\n";

    @Test
    public void aDatePickersConfirmFiresChangeWithTheDate() {
        run(PICKER);
        last().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // CONFIRM and CANCEL are the controller's ids for the dialog's buttons.
        dialog.findViewById(PickerController.CONFIRM).performClick();
        assertTrue(logged("change {\"value\":\"2024-03-15\"}"));
        run("console.log('value=' + engine.getAttribute(picker, 'value'));");
        // The value attribute reads as column indexes counted from 0 from the start date: 2024 is
        // 4 after 2020, March is month 2, and day 15 is 14.
        assertTrue(logged("value=4,2,14"));
    }

    @Test
    public void aPickersCancelFiresCancelAndNoChange() {
        run(PICKER);
        last().performClick();
        ShadowDialog.getLatestDialog().findViewById(PickerController.CANCEL).performClick();
        assertTrue(logged("cancel {}"));
        // Cancelling leaves change unfired.
        assertFalse(logged("change"));
    }

    @Test
    public void aSelectFiresChange() {
        run("var select = engine.createElement('select', {items: ['red', 'green', 'blue']});\n"
                + "engine.appendChild(engine.root, select);\n"
                + "engine.on(select, 'change', log);\n");
        // The select's view wraps a Spinner as its first child.
        Spinner spinner = (Spinner) ((ViewGroup) last()).getChildAt(0);
        assertEquals(3, spinner.getCount());

        spinner.setSelection(2);
        // An empty script still lays the page out and drains the looper, which delivers the
        // spinner's selection callback.
        run("");
        assertTrue(logged("change {\"value\":2}"));
    }

    @Test
    public void aSelectShowsItsRangeByTheRangeKey() {
        run("var select = engine.createElement('select', {range: [{name: 'red'}, {name: 'green'}], 'range-key': 'name'});\n"
                + "engine.appendChild(engine.root, select);\n");
        Spinner spinner = (Spinner) ((ViewGroup) last()).getChildAt(0);
        // range-key picks the field that is shown for each object in range.
        assertEquals(Arrays.asList("red", "green"), Arrays.asList(spinner.getItemAtPosition(0), spinner.getItemAtPosition(1)));
    }
}
