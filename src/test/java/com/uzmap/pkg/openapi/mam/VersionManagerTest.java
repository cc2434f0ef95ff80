/*
 * Runs VersionManager's update check, smart update and reset against local UpdateServer instances
 * serving a temporary folder. A ServerRewriter points the check URL at the server's port and gives
 * the encryption key and IV, or null for both. Callbacks append short strings to results; await
 * polls for up to 500 rounds of 20 ms, about 10 seconds, draining the main looper each round, and
 * stops once any result is present. Tests therefore clear results before each further operation,
 * and servers are stopped after every test.
 */
package com.uzmap.pkg.openapi.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evdavex.common.util.FileUtil;
import com.evdavex.core.mam.UpdateManager;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.component.NativeComponent;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.params.EventMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    /**
     * The start page packaged with the app, expected whenever no update is installed or after a
     * reset.
     */
    private static final String PACKAGED = "file:///android_asset/widget/index.html";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each server started in a test is kept here so stopServers can stop it, even when an
     * assertion fails.
     */
    private final List<UpdateServer> servers = new ArrayList<UpdateServer>();
    private final List<Object> results = new ArrayList<Object>();

    @After
    public void stopServers() {
        for (UpdateServer server : servers) {
            server.stop();
        }
    }

    @Test
    public void checkAnswersUpdateOnlyForANewerVersion() throws Exception {
        String key = "0123456789abcdef";
        String iv = "fedcba9876543210";
        // Server and rewriter get the same key and IV; 1.0.1 is expected to count as newer and
        // 1.0.0 as not.
        VersionManager.checkUpdate(new Check(), rewriter(server("1.0.1", key, iv), key, iv));
        await();
        assertEquals("update 1.0.1", results.get(0));

        // await stops on a non-empty list, so clearing it first makes it wait for the second
        // check's answer.
        results.clear();
        VersionManager.checkUpdate(new Check(), rewriter(server("1.0.0", null, null), null, null));
        await();
        assertEquals("no update 1.0.0", results.get(0));
    }

    @Test
    public void smartUpdateChangesTheStartPageAndResetRestoresIt() throws Exception {
        // The server's folder holds an index.html for increment 1; after the update the start page
        // must serve exactly this text.
        write("1/index.html", "<p>updated</p>");
        ServerRewriter rewriter = rewriter(server("1.0.0", null, null), null, null);
        WebView page = launch();
        EventMessage listen = new EventMessage(null, null);
        listen.eventName = "smartupdatefinish";
        ((NativeComponent) page).addScriptHandler(listen);
        Update update = new Update();

        VersionManager.startSmartUpdate(update, null, rewriter);
        await();

        // The finish message is the last result added, after anything earlier that reached the
        // list.
        assertEquals("finish true", results.get(results.size() - 1));
        assertEquals(UpdateManager.STATUS_INSTALLED, update.lastStatus);
        // The open page's smartupdatefinish listener receives the installed increment number, 1.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"smartupdatefinish\",{detail:{\"incNo\":1}"));
        // A fresh launch must load the start page from a file path ending in /widget/index.html,
        // not from assets, and that file holds the updated text.
        String url = shadowOf(launch()).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///") && url.endsWith("/widget/index.html"));
        assertEquals("<p>updated</p>", new String(FileUtil.readBytes(url)));

        results.clear();
        VersionManager.resetSmartUpdate(new ResetListener() {
            @Override
            public void onEnd(boolean success, String msg) {
                results.add("end " + success);
            }
        });
        await();

        assertEquals("end true", results.get(0));
        // After reset, a fresh launch loads the packaged start page again.
        assertEquals(PACKAGED, shadowOf(launch()).getLastLoadedUrl());
    }

    @Test
    public void aPackageThatCannotBeFetchedReportsAFailedFinish() throws Exception {
        int port = server("1.0.0", null, null);
        // A single package numbered 1 whose zip the server cannot provide, so the update fails and
        // the start page stays packaged.
        List<IncPackage> packages = Collections.singletonList(
                new IncPackage(1, "http://127.0.0.1:" + port + "/inc/9.zip"));

        VersionManager.startSmartUpdate(new Update(), packages, rewriter(port, null, null));
        await();

        assertEquals("finish false", results.get(results.size() - 1));
        assertEquals(PACKAGED, shadowOf(launch()).getLastLoadedUrl());
    }

    private class Check extends UpdateCallback {
        @Override
        public void onResult(boolean hasUpdate, String version) {
            results.add((hasUpdate ? "update " : "no update ") + version);
        }
    }

    private class Update extends SmartUpdateListener {
        /**
         * Holds the status of the most recent progress report, which a successful update leaves at
         * STATUS_INSTALLED.
         */
        int lastStatus;

        @Override
        public void onStart(List<IncPackage> packages) {
        }

        @Override
        public void onStatusChange(int index, int total, int status, double percent, String message) {
            lastStatus = status;
        }

        @Override
        public void onFinish(boolean result, String message) {
            results.add("finish " + result);
        }
    }

    private int server(String version, String key, String iv) throws IOException {
        UpdateServer server = new UpdateServer(folder.getRoot(), version, key, iv);
        servers.add(server);
        // The server is started with 0, and the value it returns is used as the port in every URL.
        return server.start(0);
    }

    private static ServerRewriter rewriter(final int port, final String key, final String iv) {
        return new ServerRewriter() {
            @Override
            public SEncrypt getEncrypt() {
                SEncrypt encrypt = new SEncrypt();
                // Null key and IV are passed through as given for the tests that use an
                // unencrypted server.
                encrypt.setKey(key);
                encrypt.setIV(iv);
                return encrypt;
            }

            @Override
            public SSmartUpdate getSmartUpdate() {
                SSmartUpdate smart = new SSmartUpdate();
                smart.setUrl("http://127.0.0.1:" + port + "/check");
                return smart;
            }

            @Override
            public SIncNoReport getIncNoReport() {
                // No increment report is configured.
                return null;
            }
        };
    }

    private void write(String name, String text) throws IOException {
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Text is written as UTF-8; the stream is not closed if write throws.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    /**
     * Starts the app and gives the web view of its start page.
     */
    private static WebView launch() {
        EntranceActivity activity = Robolectric.buildActivity(EntranceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RootLayout root = (RootLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WindowView window = (WindowView) ((WindowStack) root.getChildAt(0)).getPageController();
        return (WebView) window.getPageFrame().getWebView();
    }

    private void await() throws InterruptedException {
        // The loop ends early once a callback has added a result; if none arrives after 500
        // rounds, the following assertion fails on an empty list.
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
