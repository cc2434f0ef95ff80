/*
 * Starts EntranceActivity and checks the root window's start page. The tests cover the URL the
 * page loads, back keys routed to the page's script or closing the app, WeChat arguments from a
 * new intent reaching the page, and WebContainer registry cleanup. launch finds the root
 * WindowView by walking from the content view through RootLayout and WindowStack. Each test
 * registers an EventMessage handler on the page when it needs the page to listen for an event. The
 * main looper is drained after startup and after each action, so posted work has run before
 * anything is read.
 */
package com.uzmap.pkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.FrameWebView;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EntranceActivityTest {

    private ActivityController<EntranceActivity> controller;
    private EntranceActivity activity;
    private WindowView window;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(EntranceActivity.class).setup();
        activity = controller.get();
        // Work posted during startup has run before the view tree is read below.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The casts hold the view tree to one shape: RootLayout is the content's first child, a
        // WindowStack is its first child, and the stack's page controller is the root window. A
        // change in this order fails with ClassCastException.
        RootLayout root = (RootLayout) content.getChildAt(0);
        window = (WindowView) ((WindowStack) root.getChildAt(0)).getPageController();
    }

    private NativeComponent page() {
        // The page's web view is cast to NativeComponent, so tests can add script handlers to it
        // and read what it loaded or evaluated through its web view shadow.
        return (NativeComponent) window.getPageFrame().getWebView();
    }

    @Test
    public void launchLoadsTheStartPageIntoTheRootWindow() {
        assertTrue(window.getPageFrame() instanceof FrameWebView);
        assertEquals("file:///android_asset/widget/index.html", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void backKeyReachesThePageThatListensForIt() {
        // An EventMessage with only eventName set is enough to register the page as a listener for
        // that event.
        EventMessage listen = new EventMessage(null, null);
        listen.eventName = "keyback";
        page().addScriptHandler(listen);

        // onKeyDown returns true when the key is consumed; idling afterwards runs the posted
        // script call that dispatches the CustomEvent to the page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(page()).getLastEvaluatedJavascript().contains("CustomEvent(\"keyback\""));
        // Because a page took the key, the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatArgumentsOfANewIntentReachThePage() {
        EventMessage listen = new EventMessage(null, null);
        listen.eventName = "appintent";
        page().addScriptHandler(listen);
        String args = "{\"app_params\":\"a=1\"}";

        // newIntent delivers the intent through onNewIntent; the JSON in wx_arguments is expected
        // both as the container's extra data and inside the script evaluated for the appintent
        // listener.
        controller.newIntent(new Intent(activity, EntranceActivity.class).putExtra("wx_arguments", args));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(args, WebContainer.getInstance(activity).getExtraData());
        assertTrue(shadowOf(page()).getLastEvaluatedJavascript().contains("app_params"));
    }

    @Test
    public void aContainerWithoutPagesLeavesTheRegistryWhenDestroyed() {
        // A bare Activity that is never set up is enough to get a container of its own that holds
        // no pages.
        Activity other = Robolectric.buildActivity(Activity.class).get();
        WebContainer container = WebContainer.getInstance(other);
        container.destroy();
        // getInstance returns a different object after destroy, which shows that destroy removed
        // the container from the registry.
        assertNotSame(container, WebContainer.getInstance(other));
    }

    @Test
    public void backKeyThatNoPageTakesFinishesTheApp() {
        // Both down and up are dispatched, because the full key press is what finishes the app
        // when no page listens for keyback.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(activity.isFinishing());
    }
}
