package com.dorrobex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.uzmap.pkg.engine.EngineWebViewHost;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.page.PageEntity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * An engine page for the component tests: a window of an activity opens a page whose script is
 * given, as the app opens an engine page, and the page is laid out in the window. What the script logs is read back
 * from the console.
 */
public final class EnginePage {

    public final File dir;
    public final ViewGroup root;
    private final EngineWebViewHost host;

    /**
     * Opens the script as the engine page page.js in dir, next to the files a test puts there.
     */
    public EnginePage(File dir, String script) throws IOException {
        this.dir = dir;
        File page = new File(dir, "page.js");
        Files.write(page.toPath(), script.getBytes(StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowView window = new WindowView(activity, null);
        activity.setContentView(window);
        String url = "file://" + page.getAbsolutePath();
        window.openPage("components", PageEntity.create(url, "engine"));
        window.loadPage(url);
        host = (EngineWebViewHost) window.getPageFrame().getWebView();
        root = (ViewGroup) host.getChildAt(0);
        layout();
    }

    /** Lays the page out in its window, which is the screen's size. */
    public void layout() {
        root.requestLayout();
        idle();
    }

    /** The view of the page's i-th element on its root. */
    @SuppressWarnings("unchecked")
    public <T extends View> T child(int i) {
        return (T) root.getChildAt(i);
    }

    public void run(String script) {
        host.execScript(null, script);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True once the console holds a line that contains text. */
    public static boolean logged(String text) {
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Waits up to five seconds for work off the main thread (loads) to log text. */
    public static void awaitLog(String text) {
        long end = System.nanoTime() + 5_000_000_000L;
        while (!logged(text)) {
            if (System.nanoTime() > end) {
                fail("The console never showed: " + text + "\n" + ShadowLog.getLogsForTag("console"));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
