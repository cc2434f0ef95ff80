/*
 * Opens the widget's engine.js page in a new window and checks that its script builds native views
 * and drives them. The script is expected to create a view holding a button, handle clicks until
 * the listener is turned off, and set and read back attributes. It must also reach the app's api
 * object and report errors to the console. The setup digs the view and button out of the host's
 * scroll container and lays everything out on a fixed 480 x 800 screen. Tests that change
 * attributes call layout() again before reading sizes. consoleHas drains the main looper and then
 * searches log lines tagged "console".
 */
package com.uzmap.pkg.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrobex.a.i.a.view.ViewElement;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.uzmodule.params.OpenWindowParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EngineWebViewHostTest {

    private static final String PAGE = "file:///android_asset/widget/engine.js";

    private EngineWebViewHost host;
    private ViewElement box;
    private Button button;

    /**
     * Starts the app and opens the widget's engine page in a window, as the start page's button
     * does, and lays it out on a 480 x 800 screen.
     */
    @Before
    public void openEnginePage() {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        WindowStack pages = (WindowStack) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        OpenWindowParams params = new OpenWindowParams();
        params.name = "engine";
        params.url = PAGE;
        // After openWindow, the stack's page controller is the new window, so its frame's web view
        // is the engine host for PAGE.
        pages.openWindow(params);
        host = (EngineWebViewHost) ((WindowView) pages.getPageController()).getPageFrame().getWebView();
        // the page's root view, in the page's scroll container
        ViewGroup root = (ViewGroup) ((ViewGroup) host.getChildAt(0)).getChildAt(0);
        box = (ViewElement) root.getChildAt(0);
        button = (Button) box.getChildAt(0);
        layout();
    }

    private void layout() {
        View root = host.getChildAt(0);
        // EXACTLY specs fix the root at 480 x 800 whatever its content asks for, so the widths
        // asserted below are stable.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    @Test
    public void theScriptBuildsThePagesComponents() {
        assertEquals("Press me", button.getText().toString());
        // the view stretches across the page, and the button across the view inside its padding
        assertEquals(480, box.getWidth());
        assertEquals(box.getPaddingLeft(), button.getLeft());
        assertEquals(480 - box.getPaddingLeft() - box.getPaddingRight(), button.getWidth());
    }

    @Test
    public void aClickReachesThePagesListenerUntilItIsTurnedOff() {
        button.performClick();
        button.performClick();
        // Two clicks are expected to update the text through the script's listener, counting each
        // press.
        assertEquals("Pressed 2 times", button.getText().toString());

        // After off removes the click listener, a third click leaves the text at the count of two.
        host.execScript(null, "engine.off(button, 'click');");
        button.performClick();
        assertEquals("Pressed 2 times", button.getText().toString());
    }

    @Test
    public void attributesSetFromTheScriptChangeTheViewAndReadBack() {
        // Setting display to none is expected to lay the button out with zero width; getAttribute
        // reads the text back through the console.
        host.execScript(null, "engine.setAttributes(button, {text: 'Hi', width: '120px', display: 'none'});"
                + "console.log('text=' + engine.getAttribute(button, 'text'));");
        layout();
        assertEquals("Hi", button.getText().toString());
        assertEquals(0, button.getWidth());
        assertTrue(consoleHas("text=Hi"));

        // Switching display back to flex makes the width of 120px, set earlier, take effect: 120
        // on this screen.
        host.execScript(null, "engine.setAttributes(button, {display: 'flex'});");
        layout();
        assertEquals(120, button.getWidth());
    }

    @Test
    public void theScriptHasTheAppsApi() {
        // The toast is read through ShadowToast, and api.platform is expected to be "android".
        host.execScript(null, "api.toast({msg: 'from the engine'}); console.log('platform=' + api.platform);");
        assertEquals("from the engine", ShadowToast.getTextOfLatestToast());
        assertTrue(consoleHas("platform=android"));
    }

    @Test
    public void anUnknownTagOrElementReportsItsError() {
        // An unsupported tag and an unknown element id ('99') are each expected to be reported as
        // a console message, not as a thrown Java exception.
        host.execScript(null, "engine.createElement('marquee', {});");
        assertTrue(consoleHas("Unsupported tag: marquee"));

        host.execScript(null, "engine.setAttributes('99', {text: 'x'});");
        assertTrue(consoleHas("No element 99"));
    }

    private static boolean consoleHas(String text) {
        // Console messages may arrive as posted work, so the main looper is drained before the log
        // is searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
