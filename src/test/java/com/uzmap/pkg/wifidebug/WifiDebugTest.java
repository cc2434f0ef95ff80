/*
 * Drives the WiFi debugging feature end to end under Robolectric, with a WebSocket server on the
 * loopback address playing the computer that the app connects to. Each test clears three
 * singletons, opens a fresh page and starts the server only if it needs one. It then acts through
 * page JS (api.startWiFiService, showWiFiInput, showWiFiFloatBox), through the chooser dialog or
 * the float button, or by calling the WebChromeClient directly. Frames the page sends arrive on
 * the server's thread and reach the test thread through the received queue, which is polled with a
 * timeout. Commands go the other way by broadcast, and waitFor idles the main looper between
 * checks so that work posted by the connection gets to run.
 */
package com.uzmap.pkg.wifidebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.widget.EditText;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.WindowStack;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WindowView;
import com.uzmap.pkg.uzcore.path.PathManager;
import com.uzmap.pkg.uzcore.ui.RootLayout;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiPage;
import com.uzmap.pkg.uzcore.widget.net.ConnectivityMonitor;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import debugserver.DebugServer;
import org.java_websocket.WebSocket;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WifiDebugTest {

    /**
     * Opened anew in every test by openPage; close also uses its activity to reach the
     * WifiConnector.
     */
    private ApiPage page;
    /**
     * Stays null in tests that never call startComputer, which is why close checks it before
     * stopping.
     */
    private DebugServer computer;
    /**
     * Filled on the server's thread by onMessage and drained on the test thread, so it must be a
     * thread-safe queue. JUnit makes a new test object per test, so leftover frames never carry
     * over to the next test.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

    @Before
    public void openPage() throws Exception {
        // each test is a new start of the app: no button or network listening of an earlier one
        for (Class<?> type : new Class<?>[] {DebugFloatButton.class, WifiConnector.class, ConnectivityMonitor.class}) {
            // Each listed class must declare a static field named instance; if one does not,
            // getDeclaredField throws and every test fails in setup.
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Must come after the reset, so the page builds fresh singletons rather than reusing ones
        // bound to an earlier Activity.
        page = ApiPage.open();
    }

    @After
    public void close() throws Exception {
        // Runs even when no server was started, and must come before page.close because it needs
        // page.activity.
        WifiConnector.getInstance(page.activity).disconnect();
        if (computer != null) {
            computer.stop(1000);
        }
        page.close();
    }

    private int startComputer() throws Exception {
        // Port 0 makes the system pick a free port, so tests never collide on a fixed one; the
        // real port is read back once the server has bound.
        computer = new DebugServer(new InetSocketAddress("127.0.0.1", 0)) {
            @Override
            public void onMessage(WebSocket conn, String message) {
                // Every text frame the page sends lands here; the first one after connecting is
                // the hello.
                received.add(message);
            }
        };
        computer.start();
        // The server binds on its own thread after start returns, so this polls up to 500 times 10
        // ms, about 5 s. It relies on getPort staying 0 or less until then, and returns that value
        // unchanged if binding never happens.
        for (int i = 0; i < 500 && computer.getPort() <= 0; i++) {
            Thread.sleep(10);
        }
        return computer.getPort();
    }

    private void startWiFiService(String ips, int port) {
        page.eval("var state;api.startWiFiService({ips:" + ips + ",port:'" + port + "'},function(ret){state=ret;});");
        page.deliver();
    }

    private String shownUrl() {
        RootLayout root = (RootLayout) ((ViewGroup) page.activity.findViewById(android.R.id.content)).getChildAt(0);
        WindowView window = (WindowView) ((WindowStack) root.getChildAt(0)).getPageController();
        return shadowOf((android.webkit.WebView) window.getPageFrame().getWebView()).getLastLoadedUrl();
    }

    @Test
    public void pageConnectsToTheComputerWhichGetsItsLogAndSendsCommands() throws Exception {
        int port = startComputer();
        // nothing listens on the first address: the button goes on to the next
        startWiFiService("['127.0.0.2','127.0.0.1']", port);
        assertEquals(false, page.eval("state.connected"));
        assertEquals("127.0.0.2", page.eval("state.ip"));
        page.deliver();

        assertEquals(true, page.eval("state.connected"));
        assertEquals("127.0.0.1", page.eval("state.ip"));
        // Waits at most 5 s for the first frame the page sends after connecting.
        JSONObject hello = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals("hello", hello.getString("cmd"));
        assertEquals("A6000000000001", hello.getString("appId"));

        // Calls the chrome client directly, as if the page had logged. The forwarded frame carries
        // the message text in its method field.
        shadowOf(page.web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("hi there", "index.html", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("hi there", new JSONObject(received.poll(5, TimeUnit.SECONDS)).getString("method"));

        String url = "http://127.0.0.1:" + port + "/index.html";
        computer.broadcast("{\"cmd\":\"openUrl\",\"url\":\"" + url + "\"}");
        // waitFor never fails by itself on timeout, so the assertion after it is what fails when
        // the URL is never loaded.
        waitFor(() -> url.equals(shownUrl()));
        assertEquals(url, shownUrl());

        computer.broadcast("{\"cmd\":\"progressStart\",\"name\":\"sync\",\"timeout\":60000}");
        // progressStart is expected to show a TipDialog. The test only waits for its type and then
        // checks that it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        File info = new File(PathManager.get().getRootPath("A6000000000001"), "startInfo.txt");
        computer.broadcast("{\"cmd\":\"startInfo\",\"data\":\"start here\"}");
        waitFor(info::exists);
        assertEquals("start here", new String(Files.readAllBytes(info.toPath()), "UTF-8"));
        // startInfo is expected to write the file, dismiss the tip dialog and restart the app,
        // which destroys the current Activity.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(page.activity.isDestroyed()); // rebooted: the Activity is created anew
    }

    @Test
    public void addressTypedInTheChooserConnectsAsTheServiceDoes() throws Exception {
        int port = startComputer();
        // Opens the chooser dialog in which an address can be typed.
        page.eval("api.showWiFiInput()");
        typeInTheChooser(port);

        JSONObject hello = new JSONObject(received.poll(5, TimeUnit.SECONDS));
        assertEquals("hello", hello.getString("cmd"));
        assertEquals("A6000000000001", hello.getString("appId"));
        String url = "http://127.0.0.1:" + port + "/index.html";
        computer.broadcast("{\"cmd\":\"openUrl\",\"url\":\"" + url + "\"}");
        waitFor(() -> url.equals(shownUrl()));
        assertEquals(url, shownUrl());
    }

    @Test
    public void theFloatButtonsChooserNamesTheAppToo() throws Exception {
        int port = startComputer();
        page.eval("api.showWiFiFloatBox()");
        // Lets the main looper show the float button before it is fetched and touched.
        ApiPage.idle();
        DebugFloatButton button = DebugFloatButton.getInstance(page.activity);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place, (1, 1), count as a tap, which opens the
        // same chooser that showWiFiInput opens.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        typeInTheChooser(port);

        // The hello sent after choosing through the float button must carry the app id too.
        assertEquals("A6000000000001", new JSONObject(received.poll(5, TimeUnit.SECONDS)).getString("appId"));
    }

    private static void typeInTheChooser(int port) {
        // Runs pending main-thread work so the chooser is showing before getLatestDialog looks for
        // it.
        ApiPage.idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ApiPage.find(chooser.getWindow().getDecorView(), EditText.class, null).setText("ws://127.0.0.1:" + port);
        // Taps the view in the chooser that carries this label, the same label the app's connect
        // control uses.
        ApiPage.tap(chooser, "\u8fde\u63a5");
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idle plus 10 ms, about 5 s. Idling runs work the connection posted
        // to the main thread, and the sleep gives the socket threads time.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ApiPage.idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void wrongPortReportsNotConnected() throws Exception {
        // Binding to port 0 and closing at once yields a port with, most likely, no listener, so
        // the connect attempt is refused.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();

        startWiFiService("['127.0.0.1']", port);

        // Even when the connection fails, the callback still reports the port it was given, as the
        // same string.
        assertEquals(false, page.eval("state.connected"));
        assertEquals(String.valueOf(port), page.eval("state.port"));
    }

    @Test
    public void consoleErrorOfADebuggablePageOpensTheErrorDialog() {
        ConsoleMessage error = new ConsoleMessage("boom", "index.html", 3, ConsoleMessage.MessageLevel.ERROR);
        shadowOf(page.web).getWebChromeClient().onConsoleMessage(error);
        // With debug off, a console error opens no ErrorDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ErrorDialog);

        // Turns on debug in the live config, which the chrome client consults on the next console
        // message.
        WebContainer.getInstance(page.activity).getConfig().debug = true;
        shadowOf(page.web).getWebChromeClient().onConsoleMessage(error);
        // Two errors before idling should end up in one dialog, joined by a newline
        // ("boom\nbang"), rather than in two dialogs.
        shadowOf(page.web).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("bang", "index.html", 4, ConsoleMessage.MessageLevel.ERROR));
        ApiPage.idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ErrorDialog && dialog.isShowing());
        String text = texts(dialog.getWindow().getDecorView());
        // Passing the collected text as the assertion message shows what the dialog actually held
        // if the check fails.
        assertTrue(text, text.contains("Javascript Error") && text.contains("boom\nbang"));
    }

    private static String texts(View view) {
        // Depth first, each TextView's text followed by "|"; EditTexts and Buttons count too. For
        // example, a group holding TextViews "A" and "B" gives "A|B|".
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
