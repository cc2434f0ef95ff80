package com.dorrobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.uzmap.pkg.engine.EngineWebViewHost;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.page.PageEntity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The widget's engine page opened in a window on screen, as the app opens it: tests run their
 * script in it and read what it writes to its console.
 */
public final class EnginePage {

    private static final String PAGE = "file:///android_asset/widget/engine.js";

    private final EngineWebViewHost host;

    public EnginePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowView window = new WindowView(activity, null);
        activity.setContentView(window);
        window.openPage("engine", PageEntity.create(PAGE, "engine"));
        window.loadPage(PAGE);
        host = (EngineWebViewHost) window.getPageFrame().getWebView();
    }

    public void run(String script) {
        host.execScript(null, script);
    }

    /**
     * Lets the main thread run what falls due within millis.
     */
    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The page's console lines so far that hold text.
     */
    public List<String> console(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("console")) {
            if (item.msg.contains(text)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /**
     * What follows text in the first console line that holds it, waiting up to 5 s for work on
     * other threads to reach the page; null if none came.
     */
    public String await(String text) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            List<String> lines = console(text);
            if (!lines.isEmpty()) {
                return lines.get(0).substring(lines.get(0).indexOf(text) + text.length());
            }
            Thread.sleep(10);
        }
        return null;
    }
}
