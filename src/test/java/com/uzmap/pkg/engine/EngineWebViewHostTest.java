package com.uzmap.pkg.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorrobex.a.i.a.view.ViewElement;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.page.PageEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineWebViewHostTest {

    private static final String PAGE = "file:///android_asset/widget/engine.js";

    private EngineWebViewHost host;
    private ViewElement box;
    private Button button;

    /**
     * Opens the widget's engine page in a window, as the app opens a page whose entity is an
     * engine page, and lays it out on a 480 x 800 screen.
     */
    @Before
    public void openEnginePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowView window = new WindowView(activity, null);
        window.openPage("engine", PageEntity.create(PAGE, "engine"));
        window.loadPage(PAGE);
        host = (EngineWebViewHost) window.getPageFrame().getWebView();
        ViewGroup root = (ViewGroup) host.getChildAt(0);
        box = (ViewElement) root.getChildAt(0);
        button = (Button) box.getChildAt(0);
        layout();
    }

    private void layout() {
        View root = host.getChildAt(0);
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
        assertEquals("Pressed 2 times", button.getText().toString());

        host.execScript(null, "engine.off(button, 'click');");
        button.performClick();
        assertEquals("Pressed 2 times", button.getText().toString());
    }

    @Test
    public void attributesSetFromTheScriptChangeTheViewAndReadBack() {
        host.execScript(null, "engine.setAttributes(button, {text: 'Hi', width: '120px', display: 'none'});"
                + "console.log('text=' + engine.getAttribute(button, 'text'));");
        layout();
        assertEquals("Hi", button.getText().toString());
        assertEquals(0, button.getWidth());
        assertTrue(consoleHas("text=Hi"));

        host.execScript(null, "engine.setAttributes(button, {display: 'flex'});");
        layout();
        assertEquals(120, button.getWidth());
    }

    @Test
    public void anUnknownTagOrElementReportsItsError() {
        host.execScript(null, "engine.createElement('marquee', {});");
        assertTrue(consoleHas("Unsupported tag: marquee"));

        host.execScript(null, "engine.setAttributes('99', {text: 'x'});");
        assertTrue(consoleHas("No element 99"));
    }

    private static boolean consoleHas(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
