/*
 * Exercises the page's preference, global data, device, storage, SMS, audio, download, sensor,
 * battery, connectivity and permission calls, each on a fresh start page. Most asynchronous checks
 * go through call. It declares ret and err, appends a callback that stores them, runs the app's
 * answer with deliver and reads both back as JSON. Robolectric shadows supply the system state
 * each call reads: networks, telephony, disk stats, media, downloads, sensors and granted
 * permissions. After each test the shared ConnectivityMonitor is stopped and the Rhino context
 * released.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.PermissionRequest;

import com.evdavex.device.BatteryListener;
import com.evdavex.device.BatteryMonitor;
import com.evdavex.storage2.StorageState;
import com.uzmap.pkg.uzcore.widget.net.ConnectivityMonitor;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The page's preferences, device, media, download and permission calls, as its script makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceApiTest {

    /**
     * The callback is appended after the caller's own arguments. Call strings therefore end with a
     * trailing comma, e.g. "api.getPrefs({key:'b'}," runs as
     * "api.getPrefs({key:'b'},function(r,e){ret=r;err=e;});".
     */
    private static final String CALLBACK = "function(r,e){ret=r;err=e;}";

    private ApiPage page;
    private Application app;

    @Before
    public void open() {
        page = ApiPage.open();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void close() {
        // ConnectivityMonitor is reached through getInstance and outlives the page, so it is
        // stopped before the next test's app starts.
        ConnectivityMonitor.getInstance().stop();
        page.close();
    }

    /** Makes the call with the callback, runs the answer the app sends, gives {ret, err}. */
    private JSONObject call(String call) throws Exception {
        page.eval("var ret=null,err=null;" + call + CALLBACK + ");");
        page.deliver();
        // The pair is serialized in the page. JSON.stringify drops undefined properties, so an
        // argument the app left undefined is missing from the object rather than null.
        return new JSONObject((String) page.eval("JSON.stringify({ret:ret,err:err})"));
    }

    private boolean is(String script) {
        // The cast needs a script that evaluates to a JavaScript boolean; anything else throws
        // ClassCastException.
        return (Boolean) page.eval(script);
    }

    @Test
    public void prefsKeepTypedValuesAndGlobalDataIsShared() throws Exception {
        // setPrefs keeps each value's type: 5 reads back as the number 5 through the sync form,
        // and true as a boolean through the callback form.
        page.eval("api.setPrefs({key:'n',value:5});api.setPrefs({key:'b',value:true});");
        assertTrue(is("api.getPrefs({key:'n',sync:true})===5"));
        assertTrue(call("api.getPrefs({key:'b'},").getJSONObject("ret").getBoolean("value"));
        page.eval("api.removePrefs({key:'n'});");
        // A removed key reads as an empty string rather than null or undefined.
        assertTrue(is("api.getPrefs({key:'n',sync:true})===''"));

        page.eval("api.setGlobalData({key:'g',value:{a:1}});");
        assertTrue(is("api.getGlobalData({key:'g'}).a===1"));
        // Stored global data reads back as an object with its fields, and an unknown key also
        // gives an empty string.
        assertTrue(is("api.getGlobalData({key:'none'})===''"));
    }

    @Test
    public void attributesDescribeTheDeviceTheAppAndItsFolders() throws Exception {
        String id = (String) page.eval("api.deviceId");
        // deviceId is 32 lowercase hex characters and identical on a second read.
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, page.eval("api.deviceId"));
        assertEquals("A6000000000001", page.eval("api.appId"));
        assertEquals("1.0.0", page.eval("api.appVersion"));
        assertEquals("file:///android_asset/widget", page.eval("api.wgtRootDir"));
        assertTrue(((String) page.eval("api.fsDir")).endsWith("/A6000000000001"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // connectionType follows the active network at each read: Wi-Fi gives "wifi", and a mobile
        // network of subtype GSM gives "2g".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", page.eval("api.connectionType"));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM, true, NetworkInfo.State.CONNECTED));
        assertEquals("2g", page.eval("api.connectionType"));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // operator is read only once the SIM is ready and an operator code is set; the expected
        // name is the one the app gives for that code.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator("46001");
        assertEquals("中国联通", page.eval("api.operator"));

        // No phone number without the phone permission.
        shadowOf(tm).setLine1Number("10086");
        // Each getPhoneNumber call checks the permission anew. Granting READ_PHONE_STATE between
        // calls turns the answer from an empty string into the line number.
        assertEquals("", call("api.getPhoneNumber(").getJSONObject("ret").getString("value"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("10086", call("api.getPhoneNumber(").getJSONObject("ret").getString("value"));
    }

    @Test
    public void storageSizesOfTheCacheFolderAndTheDisk() throws Exception {
        // The 10-byte file is the only content of the cache folder, so the sync cache size is
        // exactly 10.
        Files.write(new File((String) page.eval("api.cacheDir"), "a.bin").toPath(), new byte[10]);
        assertTrue(is("api.getCacheSize({sync:true})===10"));
        // registerStats takes 100 blocks in all, 20 free and 10 available, with the shadow's
        // 4096-byte block. Free space is the available count times 4096 (40960), and total space
        // is 100 × 4096 (409600).
        ShadowStatFs.registerStats(StorageState.rootPath, 100, 20, 10);
        assertEquals(10 * 4096, call("api.getFreeDiskSpace(").getJSONObject("ret").getLong("size"));
        assertEquals(100 * 4096, call("api.getTotalSpace(").getJSONObject("ret").getLong("size"));
    }

    @Test
    public void smsOpensTheMessagingAppOrTellsWhySilentSendingFailed() throws Exception {
        // Without silent, sms starts ACTION_SENDTO with the numbers joined by ';' after "smsto:"
        // and the text in sms_body, then answers status true.
        assertTrue(call("api.sms({numbers:['10086','10010'],text:'hi'},").getJSONObject("ret").getBoolean("status"));
        Intent compose = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals("smsto:10086;10010", compose.getDataString());
        assertEquals("hi", compose.getStringExtra("sms_body"));

        // The SMS manager's class name is hidden, so the app's own sending finds none.
        JSONObject answer = call("api.sms({numbers:['10086'],text:'hi',silent:true},");
        // The failure comes back as status false in ret and the reason in err.msg.
        assertFalse(answer.getJSONObject("ret").getBoolean("status"));
        assertEquals("can not get device smsManager", answer.getJSONObject("err").getString("msg"));
    }

    @Test
    public void playPausesResumesAndAnswersTheEndOrAMissingFile() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay. A play therefore
        // reaches its end after 1000 ms of looper time spent playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File sound = new File(app.getFilesDir(), "a.mp3");
        Files.write(sound.toPath(), new byte[64]);
        page.eval("var ret=null,err=null;api.startPlay({path:'" + sound + "'}," + CALLBACK + ");");
        // Paused at 500 ms, a further 1000 ms passes without ret being set, so a paused play never
        // completes.
        idleFor(500);
        page.eval("api.pausePlay();");
        idleFor(1000);
        assertTrue(is("ret===null"));
        // startPlay on the same path after a pause resumes at 500 ms. 600 ms more passes the 1000
        // ms end, and the callback gets status true; a restart from zero would still be playing.
        page.eval("api.startPlay({path:'" + sound + "'}," + CALLBACK + ");");
        idleFor(600);
        page.deliver();
        assertTrue(is("ret.status===true"));

        // stopPlay right after startPlay means 2000 ms, twice the duration, passes with no answer.
        page.eval("var ret=null;api.startPlay({path:'" + sound + "'}," + CALLBACK + ");api.stopPlay();");
        idleFor(2000);
        assertTrue(is("ret===null"));

        // A widget path names an asset; this one does not exist.
        JSONObject answer = call("api.startPlay({path:'res/none.mp3'},");
        // A relative path is resolved under the widget asset root, and err.msg names the full
        // asset URL that was missing.
        assertTrue(answer.getJSONObject("err").getString("msg").contains("File[file:///android_asset/widget/res/none.mp3]Not Found"));
    }

    private static void idleFor(long millis) {
        // Advances the main looper's clock by millis, running each task that becomes due, such as
        // a player's completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void downloadAnswersWhenTheSystemHasFetchedTheFile() throws Exception {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // f.zip is queued with a callback, while g.zip is queued and cancelled at once. The
        // manager is left holding one request.
        page.eval("var ret=null,err=null;api.download({url:'http://127.0.0.1/f.zip'}," + CALLBACK + ");");
        page.eval("api.download({url:'http://127.0.0.1/g.zip'});api.cancelDownload({url:'http://127.0.0.1/g.zip'});");
        assertEquals(1, downloads.getRequestCount());

        // The system fetched it and says so with its broadcast.
        long id = 0;
        // The shadow manager assigns request ids, so the scan from 0 stops at the first id that
        // still has a request, which is f.zip's.
        while (downloads.getRequest(id) == null) {
            id++;
        }
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(id));
        // The destination is where the app asked the system to save. Writing 3 bytes there gives
        // the file size the answer reports.
        File saved = new File(request.getDestination().getPath());
        Files.write(saved.toPath(), new byte[3]);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the id. The app looks the request up, sees
        // STATUS_SUCCESSFUL and answers state 1 with the saved path and size.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        page.deliver();
        JSONObject ret = new JSONObject((String) page.eval("JSON.stringify(ret)"));
        assertEquals(1, ret.getInt("state"));
        assertEquals(saved.getAbsolutePath(), ret.getString("savePath"));
        assertEquals(3, ret.getLong("fileSize"));
        assertEquals("f.zip", saved.getName());

        // Both a savePath in a folder that does not exist and a relative savePath answer state 2.
        assertEquals(2, call("api.download({url:'http://127.0.0.1/f.zip',savePath:'/none/f.zip'},")
                .getJSONObject("ret").getInt("state"));
        assertEquals(2, call("api.download({url:'http://127.0.0.1/f.zip',savePath:'f.zip'},")
                .getJSONObject("ret").getInt("state"));
    }

    @Test
    public void shakeBatteryAndNetworkEventsReachThePageWhileItListens() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer until one is added.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // One listener per event name, each keeping its last answer in got under that name.
        page.eval("var got={};['shake','batterystatus','batterylow','offline'].forEach(function(n){"
                + "api.addEventListener({name:n},function(r){got[n]=r;});});");

        // A first reading of all zeros gives the detector its baseline.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[3]).build());
        // The detector times readings by the wall clock: a big change 100 ms later is a shake.
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {200, 0, 0}).build());
        page.deliver();
        assertTrue(is("got.shake!==undefined"));

        // A charging status with level 42 reaches batterystatus as level 42 with isPlugged true.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        page.deliver();
        assertTrue(is("got.batterystatus.level===42&&got.batterystatus.isPlugged===true"));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        page.deliver();
        assertTrue(is("got.batterylow!==undefined"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast fires offline and connectionType
        // reads 'none'.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        page.deliver();
        assertTrue(is("got.offline.connectionType==='none'"));

        // A page that stops listening leaves the sensor alone.
        page.eval("api.removeEventListener({name:'shake'});");
        ApiPage.idle();
        // An empty listener list shows the shake detector unregistered once the page removed its
        // last shake listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void batteryMonitorTakesTheRemovalOfAListenerItNoLongerHolds() throws Exception {
        // a new start of the app: no monitor, nor listener, of an earlier test
        java.lang.reflect.Field instance = BatteryMonitor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes getInstance build a new monitor for this application.
        instance.set(null, null);
        BatteryMonitor monitor = BatteryMonitor.getInstance(app);
        BatteryListener listener = (isLow, info) -> { };
        monitor.addListener(listener);
        monitor.removeListener(listener);
        // A second removal of the same listener must return without throwing; no assertion
        // follows.
        monitor.removeListener(listener);
    }

    @Test
    public void aNetworkChangeReachesThePageOnce() {
        page.eval("var n=0;api.addEventListener({name:'offline'},function(){n++;});");
        ApiPage.idle();
        // The script sent when listening began is kept, so only scripts sent after it are run.
        String last = shadowOf(page.web).getLastEvaluatedJavascript();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Running one task at a time and evaluating each new script as it appears catches every
        // script the app sends. deliver could miss one when two arrive in one idle, so n===1 shows
        // the change was sent exactly once.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (shadowOf(page.web).getLastEvaluatedJavascript() != last) {
                page.eval(last = shadowOf(page.web).getLastEvaluatedJavascript());
            }
        }
        assertTrue(is("n===1"));
    }

    @Test
    public void permissionsAnswerWhatTheUserGranted() throws Exception {
        // hasPermission answers synchronously with one entry per name asked, in order.
        assertTrue(is("api.hasPermission({list:['CAMERA']})[0].granted===false"));
        // A bare name such as 'CAMERA' and a full permission name are both passed to the
        // activity's request, two permissions in all.
        page.eval("var ret=null;api.requestPermission({list:['CAMERA','android.permission.RECORD_AUDIO']}," + CALLBACK + ");");
        ShadowActivity.PermissionsRequest asked = shadowOf(page.activity).getLastRequestedPermission();
        assertEquals(2, asked.requestedPermissions.length);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result is fed straight to the activity with the second permission denied, and the
        // app answers the page through its callback in the same order.
        page.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        page.deliver();
        assertTrue(is("ret.list[0].granted===true&&ret.list[1].granted===false"));
        // The denied one gets its rationale.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aPageIsGrantedOnlyTheCaptureWhosePermissionTheAppHolds() {
        // Only CAMERA is held, so of the two resources asked, video capture is granted and MIDI
        // sysex is left out of the grant.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A one-element array lets the anonymous request store what grant receives.
        final String[][] granted = new String[1][];
        shadowOf(page.web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("file:///android_asset/widget/index.html");
            }

            public String[] getResources() {
                return new String[] {RESOURCE_VIDEO_CAPTURE, RESOURCE_MIDI_SYSEX};
            }

            public void grant(String[] resources) {
                granted[0] = resources;
            }

            public void deny() {
            }
        });
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);
    }
}
