/*
 * Calls the page's api functions from script and checks both the JavaScript results and the
 * Android side effects: HTTP traffic, window routes, dialogs, storage, clipboard, vibration and
 * battery. Asynchronous calls answer through callback scripts that page.deliver() runs. call()
 * resets the ret and err globals, runs the call, delivers, and returns both as a JSON string.
 * serve() starts a local server that records the last request body and echoes the method in a
 * header, and transfer() keeps delivering while the callback reports progress. Each test opens a
 * fresh page, which is closed afterwards along with any server.
 */
package com.evdavex.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;

import com.dorrobex.engine.util.DensityUtils;
import com.sun.net.httpserver.HttpServer;
import com.uzmap.pkg.uzcore.DisplayInfo;
import com.uzmap.pkg.uzcore.script.ApiScriptGenerator;
import com.uzmap.pkg.uzcore.storage.StorageManager;
import com.uzmap.pkg.uzcore.uzmodule.jsapi.ApiPage;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The page calls the modules behind invokeApi / invokeApiSync as api.name(arg, callback).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiDispatcherTest {

    private ApiPage page;
    private HttpServer server;
    /**
     * It is written on the server's thread and read on the test thread, hence volatile.
     */
    private volatile String received;

    @Before
    public void open() {
        page = ApiPage.open();
    }

    @After
    public void close() {
        page.close();
        if (server != null) {
            server.stop(0);
        }
    }

    /** Runs the call, then the callback script it sends; gives what the callback got. */
    private Object call(String call) {
        // Resetting ret and err first means that a callback that never runs shows as null.
        page.eval("var ret=null,err=null;" + call);
        // Without deliver, the callback script is queued but never run, and ret stays null.
        page.deliver();
        return page.eval("JSON.stringify({ret:ret,err:err})");
    }

    /**
     * Stores the callback's result and error in the globals that call() reads.
     */
    private static final String CALLBACK = "function(r,e){ret=r;err=e;}";

    private String serve(final int status, final String body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keeps the raw request body for the multipart check, and each new request overwrites
            // it.
            received = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Method", exchange.getRequestMethod());
            // Status and body are fixed for each server, so every path gets the same answer.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the call and the callback scripts it sends until one is no progress report. */
    private JSONObject transfer(String call) throws Exception {
        JSONObject answer = new JSONObject((String) call(call));
        // Upload and download report progress through the same callback, and each delivery
        // replaces ret until one without progress arrives.
        while (answer.getJSONObject("ret").has("progress")) {
            page.deliver();
            answer = new JSONObject((String) page.eval("JSON.stringify({ret:ret,err:err})"));
        }
        return answer;
    }

    @Test
    public void requestUploadAndDownloadReachTheServer() throws Exception {
        String url = serve(200, "{\"a\":1}");

        JSONObject answer = new JSONObject((String) call("api.request({url:'" + url + "/x',method:'post',"
                + "data:{values:{k:'v'}},returnAll:true}," + CALLBACK + ");"));
        // returnAll gives the whole response, with the body parsed as JSON and the headers.
        assertEquals(1, answer.getJSONObject("ret").getJSONObject("body").getInt("a"));
        // HttpServer stores response header names with only the first letter capitalized, so
        // X-Method arrives as X-method.
        assertEquals("POST", answer.getJSONObject("ret").getJSONObject("headers").getString("X-method"));

        File upload = File.createTempFile("upload", ".txt");
        Files.write(upload.toPath(), "file body".getBytes(StandardCharsets.UTF_8));
        transfer("api.uploadFile({url:'" + url + "/up',method:'post',data:{values:{k:'v'},files:{f:'"
                + upload.getAbsolutePath() + "'}}}," + CALLBACK + ");");
        // The file part is named after the file and sent as octet-stream, followed directly by its
        // content.
        assertTrue(received.contains("filename=\"" + upload.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\nfile body"));

        answer = transfer("api.downloadFile({url:'" + url + "/f.json'}," + CALLBACK + ");");
        // The download callback gives the path it saved to, and the file holds the server's body
        // unchanged.
        File saved = new File(answer.getJSONObject("ret").getString("savePath"));
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void failedRequestAnswersTheErrorCallback() throws Exception {
        String url = serve(404, "{\"reason\":\"none\"}");
        JSONObject err = new JSONObject((String) call("api.request({url:'" + url + "/x'}," + CALLBACK + ");"))
                .getJSONObject("err");
        // A 404 goes to the error callback with its status code and the body parsed as JSON.
        assertEquals(404, err.getInt("statusCode"));
        assertEquals("none", err.getJSONObject("body").getString("reason"));

        // The first server is stopped before serve() replaces it in the field, so that close()
        // stops the second one.
        server.stop(0);
        url = serve(200, "not json");
        err = new JSONObject((String) call("api.request({url:'" + url + "/x'}," + CALLBACK + ");")).getJSONObject("err");
        // A 200 whose body is not JSON is also an error, with code 3 and the raw text.
        assertEquals(3, err.getInt("code"));
        assertEquals("not json", err.getString("body"));
    }

    @Test
    public void navigationReachesTheWindowRoutes() throws Exception {
        // Each list collects the messages sent on one window route, and the asserts below show
        // what arrives on each.
        List<String> opened = page.route(112);
        List<String> closed = page.route(12);
        List<String> relaunched = page.route(126);

        // redirectTo sends an open of two.html marked navigateToOpen, and reLaunch sends the root
        // window's name; nothing is closed yet.
        page.eval("api.redirectTo({url:'two.html'}); api.reLaunch({url:'one.html'});");
        JSONObject open = new JSONObject(opened.get(0)).getJSONObject("arg");
        assertEquals("two.html", open.getString("url"));
        assertTrue(open.getBoolean("navigateToOpen"));
        assertEquals("root", new JSONObject(relaunched.get(0)).getJSONObject("arg").getString("name"));
        assertTrue(closed.isEmpty());

        // The close arrives only after 400 ms on the main looper, and it has no animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("none", new JSONObject(closed.get(0)).getJSONObject("arg").getJSONObject("animation").getString("type"));
    }

    @Test
    public void dialogsAnswerTheButtonOrItemTapped() throws Exception {
        page.eval("api.showToast({msg:'saved'});");
        // Toast and loading take no callback, so no deliver is needed.
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        page.eval("api.showLoading({title:'wait'});");
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        page.eval("api.hideLoading();");
        assertFalse(loading.isShowing());

        page.eval("var ret=null;api.showModal({title:'t',content:'sure?'}," + CALLBACK + ");");
        // A modal without an editable field hides its EditText.
        assertEquals(View.GONE, ApiPage.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).getVisibility());
        // Tapping this button answers confirm true and cancel false.
        ApiPage.tap(ShadowDialog.getLatestDialog(), "确定");
        page.deliver();
        JSONObject ret = new JSONObject((String) page.eval("JSON.stringify(ret)"));
        assertTrue(ret.getBoolean("confirm"));
        assertFalse(ret.getBoolean("cancel"));

        page.eval("ret=null;api.showActionSheet({itemList:['a','b']}," + CALLBACK + ");");
        ApiPage.tap(ShadowDialog.getLatestDialog(), "b");
        page.deliver();
        // tapIndex is the 0-based index of the tapped item, so b gives 1.
        assertEquals(true, page.eval("ret.tapIndex===1"));
    }

    @Test
    public void systemInfoDescribesTheScreenSyncAndAsync() throws Exception {
        JSONObject info = new JSONObject((String) page.eval("JSON.stringify(api.getSystemInfoSync())"));
        assertEquals("android", info.getString("platform"));
        // screenWidth is in dp: the display width in pixels converted with DensityUtils.
        assertEquals(DensityUtils.pxToDp(DisplayInfo.get().width), info.getInt("screenWidth"));
        assertTrue(info.has("deviceOrientation"));

        JSONObject answer = new JSONObject((String) call("api.getSystemInfo({}," + CALLBACK + ");"));
        assertEquals(info.getInt("screenHeight"), answer.getJSONObject("ret").getInt("screenHeight"));
        // getSystemInfo sent on the sync route answers the same object.
        String sync = (String) page.eval(ApiScriptGenerator.getGlobalVarName() + ".G(123,'{\"arg\":{\"apiMethodName\":\"getSystemInfo\"}}')");
        assertEquals(info.getInt("screenWidth"), new JSONObject(sync.substring(1)).getInt("screenWidth"));
    }

    @Test
    public void storageKeepsTypedAndEncryptedValues() throws Exception {
        // Values keep their type, so 5 comes back as a number and true as a boolean.
        page.eval("api.setStorageSync({key:'n',data:5});api.setStorageSync({key:'b',data:true,domain:'d'});");
        assertEquals(true, page.eval("api.getStorageSync({key:'n'})===5"));
        assertEquals(true, page.eval("api.getStorageSync({key:'b',domain:'d'})===true"));
        // Keys are kept apart per domain, so b stored under d is not found without it.
        assertEquals(true, page.eval("api.getStorageSync({key:'b'})===null"));

        call("api.setStorage({key:'s',data:'secret',encrypt:true}," + CALLBACK + ");");
        String stored = StorageManager.getInstance().getItem(null, "s");
        // With encrypt, the stored string differs from the data. A read without encrypt returns it
        // as stored, and a read with encrypt returns the original.
        assertNotEquals("secret", stored);
        assertEquals(true, page.eval("api.getStorageSync({key:'s'})==='" + stored + "'"));
        JSONObject answer = new JSONObject((String) call("api.getStorage({key:'s',encrypt:true}," + CALLBACK + ");"));
        assertEquals("secret", answer.getJSONObject("ret").getString("data"));

        JSONObject info = new JSONObject((String) page.eval("JSON.stringify(api.getStorageInfoSync({}))"));
        // Only n and s count, since b lives in domain d, outside the default one the info reads.
        assertEquals(2, info.getJSONArray("keys").length());
        assertEquals(true, page.eval("api.removeStorageSync({key:'n'})"));
        // removeStorageSync answers true and leaves one key.
        assertEquals(true, page.eval("api.getStorageInfoSync({}).keys.length===1"));
    }

    @Test
    public void missingStorageKeyAnswersTheErrorCallback() throws Exception {
        JSONObject answer = new JSONObject((String) call("api.getStorage({key:'none'}," + CALLBACK + ");"));
        // A missing key goes to the error callback, whereas getStorageSync answers null for it.
        assertEquals("Storage Not Found", answer.getJSONObject("err").getString("message"));
    }

    @Test
    public void deviceClipboardVibrationAndBattery() throws Exception {
        JSONObject answer = new JSONObject((String) call("api.getClipboardData({}," + CALLBACK + ");"));
        // An empty clipboard answers with no data field.
        assertFalse(answer.getJSONObject("ret").has("data"));
        call("api.setClipboardData({data:'copied'}," + CALLBACK + ");");
        answer = new JSONObject((String) call("api.getClipboardData({}," + CALLBACK + ");"));
        assertEquals("copied", answer.getJSONObject("ret").getString("data"));

        call("api.vibrateLong({}," + CALLBACK + ");");
        Vibrator vibrator = (Vibrator) page.activity.getSystemService(Context.VIBRATOR_SERVICE);
        // vibrateLong vibrates for 400 ms.
        assertEquals(400, shadowOf(vibrator).getMilliseconds());

        // The sticky broadcast is sent before the call, so getBatteryInfo reads level 42 and the
        // charging status from it.
        page.activity.getApplicationContext().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        answer = new JSONObject((String) call("api.getBatteryInfo({}," + CALLBACK + ");"));
        assertEquals(42, answer.getJSONObject("ret").getInt("level"));
        assertTrue(answer.getJSONObject("ret").getBoolean("isCharging"));
    }
}
