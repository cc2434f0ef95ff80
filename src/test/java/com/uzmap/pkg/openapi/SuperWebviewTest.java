/*
 * Tests SuperWebview as an embedding app uses it: a plain Activity shows the view after
 * APICloud.initialize. The tests cover starting and loading URLs, reporting page loads, tab
 * layouts given as open info, HTML5 events heard by the host, forbidden attribute access and
 * destroy. Listener implements every APIListener method as a no-op returning false, so each test
 * overrides only the callback it checks. ApiPage wraps a page's web view so tests can evaluate
 * script in it, find views and drain its work.
 */
package com.uzmap.pkg.openapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;

import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.script.ApiScriptGenerator;
import com.uzmap.pkg.uzcore.ui.FrameViewPager;
import com.uzmap.pkg.uzcore.widget.TabLayoutInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiPage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuperWebviewTest {

    @Test
    public void startLoadsTheGivenUrlAndReportsItsLoad() {
        SuperWebview view = shownView();
        final List<String> finished = new ArrayList<String>();
        view.setApiListener(new Listener() {
            @Override
            public void onPageFinished(WebViewProvider provider, String url) {
                finished.add(url);
            }
        });

        String url = "file:///android_asset/widget/index.html?page=2";
        view.start(url);
        WebView web = (WebView) view.getBrowserView();
        // The shadow fires the client's page-load callbacks; the view's current URL is then loaded
        // again and the looper drained before anything is checked.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(web.getUrl());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(url, view.getUrl());
        // The first finished load reported to the listener must be the URL given to start.
        assertEquals(url, finished.get(0));
    }

    @Test
    public void aSecondStartShowsItsUrl() {
        SuperWebview view = shownView();
        view.start("file:///android_asset/widget/index.html?page=1");
        // Two starts in a row: only the second URL is expected as the last load.
        view.start("file:///android_asset/widget/index.html?page=2");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("file:///android_asset/widget/index.html?page=2",
                shadowOf((WebView) view.getBrowserView()).getLastLoadedUrl());
    }

    @Test
    public void aRemoteUrlLoadedOverAnOpenWindowShowsInIt() {
        SuperWebview view = shownView();
        view.start("file:///android_asset/widget/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        ApiPage page = new ApiPage(null, (NativeComponent) view.getBrowserView());
        // openWin puts a second window over the start page; the remote URL loaded afterwards must
        // still show in the view's browser view.
        page.eval("api.openWin({name:'second',url:'second.html'})");
        page.close();
        // ApiPage.idle drains the work of the closed page before the next load.
        ApiPage.idle();
        String url = "http://localhost:8080/r.html";
        view.loadUrl(url);
        ApiPage.idle();

        assertEquals(url, shadowOf((WebView) view.getBrowserView()).getLastLoadedUrl());
        assertEquals(url, view.getUrl());
    }

    @Test
    public void anOpenInfoWithATabLayoutShowsItsTabsAndTheHostHearsThePagesEvents() {
        SuperWebview view = shownView();
        // One tab, "A", with one frame, "a", whose relative url a.html is expected to resolve
        // under android_asset/widget.
        view.setOpenInfo("{\"enabled\":true,\"tabBar\":{\"list\":[{\"text\":\"A\"}],"
                + "\"frames\":[{\"name\":\"a\",\"url\":\"a.html\"}]}}");
        final List<Object> heard = new ArrayList<Object>();
        // The listener is registered for the event name "done" and collects the extra data that
        // comes with each event.
        view.addHtml5EventListener(new Html5EventListener("done") {
            @Override
            public void onReceive(WebViewProvider page, Object data) {
                heard.add(data);
            }
        });
        view.start();
        // Idling 500 ms of clock time lets delayed tab setup run before the pager is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        FrameViewPager tabs = ApiPage.find(view, FrameViewPager.class, null);
        NativeComponent tab = (NativeComponent) tabs.getPage(0).getWebView();
        assertEquals("file:///android_asset/widget/a.html", shadowOf(tab).getLastLoadedUrl());
        ApiPage page = new ApiPage(null, tab);
        page.eval("api.sendEvent({name:'done',extra:{n:1}})");
        shadowOf(Looper.getMainLooper()).idle();
        page.close();
        // The extra {n:1} sent by the tab's page reaches the host; its toString gives the JSON
        // text.
        assertEquals("{\"n\":1}", heard.get(0).toString());
    }

    @Test
    public void aPageTheHostForbidsGetsNoAttributesByName() {
        SuperWebview view = shownView();
        view.setApiListener(new Listener() {
            @Override
            public boolean shouldForbiddenAccess(String host, String module, String api) {
                // Forbidding every host, module and api makes attribute reads return an empty
                // string, which is what the assertion below expects.
                return true;
            }
        });
        view.start("file:///android_asset/widget/index.html");
        shadowOf(Looper.getMainLooper()).idle();
        ApiPage page = new ApiPage(null, (NativeComponent) view.getBrowserView());

        // The global variable name comes from ApiScriptGenerator so the call matches whatever name
        // the page uses; callAttr takes its request as a JSON string.
        assertEquals("", page.eval(ApiScriptGenerator.getGlobalVarName() + ".callAttr('{\"name\":\"platform\"}')"));
        page.close();
    }

    @Test
    public void loadUrlWithATabLayoutGivenBeforeStartShowsItsTabsAndDoesNothingAfterDestroy() {
        SuperWebview view = shownView();
        // Here the tab layout is given as a TabLayoutInfo without the enabled flag and before
        // loadUrl, not start.
        view.setOpenInfo(new TabLayoutInfo("{\"tabBar\":{\"list\":[{\"text\":\"A\"}],"
                + "\"frames\":[{\"name\":\"a\",\"url\":\"a.html\"}]}}", null));
        view.loadUrl("file:///android_asset/widget/index.html");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        FrameViewPager tabs = ApiPage.find(view, FrameViewPager.class, null);
        assertEquals("file:///android_asset/widget/a.html",
                shadowOf((WebView) tabs.getPage(0).getWebView()).getLastLoadedUrl());
        view.destroy();
        view.loadUrl("file:///android_asset/widget/index.html");
        // After destroy, loadUrl adds no child to the view.
        assertEquals(0, view.getChildCount());
    }

    /** A SuperWebview that an Activity shows, as an embedding app does. */
    private static SuperWebview shownView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The API is initialized for the activity before the view is constructed.
        APICloud.initialize(activity);
        SuperWebview view = new SuperWebview(activity, null);
        activity.setContentView(view);
        return view;
    }

    private static class Listener implements APIListener {
        public void onReceivedTitle(WebViewProvider view, String title) {
        }

        public void onConsoleMessage(ConsoleMessage message) {
        }

        public void onProgressChanged(WebViewProvider view, int progress) {
        }

        public void onPageStarted(WebViewProvider view, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebViewProvider view, String url) {
        }

        public boolean shouldOverrideUrlLoading(WebViewProvider view, String url) {
            return false;
        }

        public boolean shouldForbiddenAccess(String host, String module, String api) {
            return false;
        }

        public boolean onHtml5AccessRequest(WebViewProvider view, UZModuleContext context) {
            return false;
        }

        public boolean onReceivedError(WebViewProvider view, int errorCode, String description, String failingUrl) {
            return false;
        }
    }
}
