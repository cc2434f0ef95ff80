/*
 * Serves the device-side page calls that ModuleDelegate routes here, reaching the platform through
 * the owning ApiModule's context and main thread. Most calls answer either synchronously through a
 * ModuleResult or through the call's callback by way of answer() and done(). Per-page state lives
 * here: the set of events the page listens to, which adds and removes the shake and battery
 * listeners, the pending downloads keyed by download id, and an SMS sender and audio player made
 * on first use. release() must run when the page goes, so that these sources and listeners stop.
 */
package com.uzmap.pkg.uzcore.uzmodule.jsapi;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

import com.evdavex.core.permission.PermissionListener;
import com.evdavex.device.BatteryInfo;
import com.evdavex.device.BatteryListener;
import com.evdavex.device.BatteryMonitor;
import com.evdavex.device.ShakeDetector;
import com.evdavex.device.ShakeListener;
import com.evdavex.device2.DeviceInfo;
import com.evdavex.media.AudioPlayer;
import com.evdavex.media.PlayerListener;
import com.evdavex.sdk.WebShare;
import com.evdavex.sms.SmsSender;
import com.evdavex.storage.PreferenceStore;
import com.evdavex.storage2.StorageState;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.LinkUri;
import com.uzmap.pkg.uzcore.PathUtils;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.WebContainer;
import com.uzmap.pkg.uzcore.WebViewEventListener;
import com.uzmap.pkg.uzcore.WebViewHost;
import com.uzmap.pkg.uzcore.data.JsBundle;
import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.path.PathManager;
import com.uzmap.pkg.uzcore.uzmodule.ModuleResult;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's preferences, device, media, download and permission calls and attributes, and the
 * device's events (shake, batterystatus, batterylow) for the page that listens to them.
 */
class DeviceApi {

    private final ApiModule module;
    private final WebViewHost webView;
    /**
     * Names the page listens to; listen() compares membership before and after each change so that
     * every device source is started or stopped only once.
     */
    private final Set<String> events = new HashSet<String>();
    /**
     * Pending downloads keyed by the id DownloadManager gave them, each with the call to answer;
     * access is synchronized on the map itself because completions arrive from a broadcast.
     */
    private final Map<Long, UZModuleContext> downloads = new HashMap<Long, UZModuleContext>();
    private SmsSender smsSender;
    private AudioPlayer player;

    /**
     * Shake carries no detail; fire() sends the event through the main thread.
     */
    private final ShakeListener shake = () -> fire("shake", null);

    private final BatteryListener battery = new BatteryListener() {
        @Override
        public void onBatteryChanged(boolean isLow, BatteryInfo info) {
            // One listener serves both battery events: a low reading fires batterylow, any other
            // fires batterystatus, each with the level and whether the device is charging.
            fire(isLow ? "batterylow" : "batterystatus", json("level", info.level, "isPlugged", info.charging));
        }
    };

    /**
     * The downloads end with the system's broadcast, which the manifest's UPExtraBridge hands on
     * to the listeners AppConfig holds.
     */
    private final WebViewEventListener downloadListener = new WebViewEventListener() {
        @Override
        public void onNetworkChanged(boolean available, String type) {
        }

        @Override
        public void onDownloadComplete(Intent intent) {
            // An intent without an id gives -1, which matches no pending call.
            downloaded(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        }

        @Override
        public void onHomeKeyPress(Intent intent) {
        }
    };

    DeviceApi(WebViewHost webView, ApiModule module) {
        this.webView = webView;
        this.module = module;
    }

    private Context context() {
        return module.context();
    }

    // ---- preferences and global data ----

    ModuleResult setPrefs(UZModuleContext call) {
        // Stores any JSON value under the key; no callback is sent.
        PreferenceStore.getInstance().put(call.optString("key"), call.opt("value"));
        return null;
    }

    /**
     * "" for a key that holds nothing.
     */
    ModuleResult getPrefs(UZModuleContext call) {
        return answer(call, "value", PreferenceStore.getInstance().get(call.optString("key")));
    }

    ModuleResult removePrefs(UZModuleContext call) {
        PreferenceStore.getInstance().remove(call.optString("key"));
        return null;
    }

    ModuleResult setGlobalData(UZModuleContext call) {
        WebShare.setGlobalData(call.optString("key"), call.opt("value"));
        return null;
    }

    ModuleResult getGlobalData(UZModuleContext call) {
        // Always synchronous, unlike getPrefs, which goes through answer().
        return new ModuleResult(WebShare.getGlobalData(call.optString("key")));
    }

    /**
     * The value itself for a call with sync set, else the callback gets {key: value}.
     */
    private static ModuleResult answer(UZModuleContext call, String key, Object value) {
        // sync defaults to false, so without it the value goes to the callback and the method
        // returns null.
        if (call.optBoolean("sync", false)) {
            return new ModuleResult(value);
        }
        // The callback is dropped after this one answer (del is true).
        call.success(json(key, value), true);
        return null;
    }

    /**
     * Arguments must alternate key and value, with String keys; a JSONException from put, such as
     * one for a non-finite number, stops the filling and returns the pairs set so far.
     */
    private static JSONObject json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * ret {status}, and err {msg} on a failure.
     */
    private static void done(UZModuleContext call, boolean status, String msg) {
        if (status) {
            call.success(json("status", true), true);
        } else {
            call.error(json("status", false), json("msg", msg), true);
        }
    }

    // ---- device ----

    /**
     * Sent by the app when silent, else in the messaging app the user sends from.
     */
    ModuleResult sms(final UZModuleContext call) {
        // A missing numbers list gives an empty array, so the loop is skipped.
        JsBundle bundle = call.optJSONBundle("numbers");
        String[] numbers = new String[bundle != null ? bundle.size() : 0];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = bundle.get(i);
        }
        String text = call.optString("text");
        if (!call.optBoolean("silent", false)) {
            // The numbers are joined with ';' into one recipient string; the call is reported
            // successful as soon as the messaging app opens, not when a message is sent.
            Intent intent = SmsSender.makeSmsIntent(String.join(";", numbers), text);
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context() instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context().startActivity(intent);
            done(call, true, null);
            return null;
        }
        // Made once and reused for later silent sends; release() frees it.
        if (smsSender == null) {
            smsSender = new SmsSender(context());
        }
        // A non-null result is answered here at once; the lambda answers when the sender reports
        // later.
        SmsSender.SendResult result = smsSender.sendSms(numbers, text, r -> done(call, r.success, r.message));
        if (result != null) {
            done(call, result.success, result.message);
        }
        return null;
    }

    ModuleResult getPhoneNumber(UZModuleContext call) {
        String number = DeviceInfo.getPhoneNumber(context());
        // An unknown number answers "" rather than null.
        return answer(call, "value", number != null ? number : "");
    }

    /**
     * The bytes below the cache folder.
     */
    ModuleResult getCacheSize(UZModuleContext call) {
        return answer(call, "size", size(new File(PathManager.get().getCachePath(appId()))));
    }

    ModuleResult getFreeDiskSpace(UZModuleContext call) {
        return answer(call, "size", StorageState.getAvailableSpace());
    }

    ModuleResult getTotalSpace(UZModuleContext call) {
        return answer(call, "size", StorageState.getTotalSpace());
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file (and on an I/O error), and such a file counts its own
        // length; a folder counts nothing itself and adds up its children recursively. A folder
        // holding files of 10 and 20 bytes and an empty subfolder gives 30.
        long size = children == null ? file.length() : 0;
        for (int i = 0; children != null && i < children.length; i++) {
            size += size(children[i]);
        }
        return size;
    }

    String appId() {
        // Prefers the id of the page's widget; when the page has no config, the id is null and the
        // app's id is used.
        return module.getWidgetInfo().id != null ? module.getWidgetInfo().id : AppConfig.getInstance().getAppId();
    }

    // ---- attributes ----

    Object fsDir() {
        return folder(PathManager.get().getRootPath(appId()));
    }

    Object cacheDir() {
        return folder(PathManager.get().getCachePath(appId()));
    }

    /**
     * The widget's folder: the packaged one, or the local copy a smart update wrote.
     */
    Object wgtRootDir() {
        PageEntity home = AppConfig.getInstance().getHomeEntity();
        return folder(home != null ? home.getWidgetPath() : AppConfig.WIDGET_ROOT);
    }

    private static String folder(String path) {
        // Removes only one trailing slash: "/a/b/" gives "/a/b", and "/a/b" stays as it is.
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    // ---- events ----

    /**
     * The page starts or stops listening to an event; the device's own events start their source
     * while the page listens, and "online"/"offline" have the app listen to the network.
     */
    void listen(String name, boolean on) {
        // Connectivity listening is only ever turned on here, never off.
        if (on && ("online".equals(name) || "offline".equals(name))) {
            WebContainer.getInstance(context()).requestConnectivityListen(true);
        }
        // States before the change; comparing them with the states after means a repeated add or
        // remove of a name never adds or removes a device listener twice.
        boolean shaking = events.contains("shake");
        boolean charging = events.contains("batterystatus") || events.contains("batterylow");
        if (on) {
            events.add(name);
        } else {
            events.remove(name);
        }
        if (shaking != events.contains("shake")) {
            if (shaking) {
                ShakeDetector.getInstance(context()).removeListener(shake);
            } else {
                ShakeDetector.getInstance(context()).addListener(shake);
            }
        }
        // The two battery names share one listener, so it is added when the first of them starts
        // and removed only when neither remains.
        if (charging != (events.contains("batterystatus") || events.contains("batterylow"))) {
            if (charging) {
                BatteryMonitor.getInstance(context()).removeListener(battery);
            } else {
                BatteryMonitor.getInstance(context()).addListener(battery);
            }
        }
    }

    private void fire(final String name, final JSONObject detail) {
        // Device sources may call back on other threads, so the event is fired through the main
        // thread.
        module.runOnUiThread(() -> webView.fireEvent(name, detail));
    }

    // ---- media ----

    /**
     * http, file and widget paths; the callback hears the end or the failure of the play.
     */
    ModuleResult startPlay(final UZModuleContext call) {
        module.runOnUiThread(() -> {
            // Made once on the main thread and then reused; each start replaces the listener, so
            // only the latest call hears the end or the failure.
            if (player == null) {
                player = new AudioPlayer(context());
            }
            player.setListener(new PlayerListener() {
                @Override
                public void onError(String msg) {
                    done(call, false, msg);
                }

                @Override
                public void onComplete() {
                    done(call, true, null);
                }
            });
            player.play(call.optString("path"));
        });
        return null;
    }

    ModuleResult stopPlay(UZModuleContext call) {
        module.runOnUiThread(() -> {
            // Nothing happens before the first startPlay.
            if (player != null) {
                player.release();
            }
        });
        return null;
    }

    ModuleResult pausePlay(UZModuleContext call) {
        module.runOnUiThread(() -> {
            if (player != null) {
                player.pause();
            }
        });
        return null;
    }

    // ---- downloads ----

    /**
     * The system's download manager fetches url to savePath, else to the widget's download
     * folder; the callback gets {state: 1, percent, fileSize, savePath} when it is done.
     */
    ModuleResult download(UZModuleContext call) {
        String url = call.optString("url");
        String savePath = call.optString("savePath", null);
        // An explicit savePath becomes a file path through PathUtils; otherwise the file name
        // comes from the URL and the file goes to the widget's download folder.
        File target = savePath != null ? new File(PathUtils.toFilePath(savePath))
                : new File(PathManager.get().getDownloadPath(appId()), LinkUri.parse(url).getName());
        // A target that cannot be written answers state 2 at once and enqueues nothing.
        if (!StorageState.isWritableFile(target)) {
            call.error(json("state", 2), json("msg", StorageState.UNAVAILABLE.getDescription()), true);
            return null;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(Uri.fromFile(target));
        // Enqueueing and registering under the same lock downloaded() uses keeps a completion from
        // unregistering the listener between the two steps; register runs for every download.
        synchronized (downloads) {
            downloads.put(manager().enqueue(request), call);
            AppConfig.get().register(downloadListener);
        }
        return null;
    }

    ModuleResult cancelDownload(UZModuleContext call) {
        String url = call.optString("url");
        synchronized (downloads) {
            for (Map.Entry<Long, UZModuleContext> download : downloads.entrySet()) {
                // Matches the url the pending call was made with; only the first match is removed,
                // and the loop stops right after changing the map.
                if (url.equals(download.getValue().optString("url"))) {
                    // DownloadManager.remove cancels the system download and deletes any file it
                    // wrote; the page's callback gets no answer for it.
                    manager().remove(download.getKey());
                    downloads.remove(download.getKey());
                    break;
                }
            }
        }
        return null;
    }

    private DownloadManager manager() {
        return (DownloadManager) context().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void downloaded(long id) {
        UZModuleContext call;
        synchronized (downloads) {
            // Removing under the lock means each call is answered at most once; the listener is
            // dropped once nothing is pending.
            call = downloads.remove(id);
            if (downloads.isEmpty()) {
                AppConfig.get().unregister(downloadListener);
            }
        }
        // Completions of downloads this page did not start, or has already cancelled, are ignored.
        if (call == null) {
            return;
        }
        Cursor c = manager().query(new DownloadManager.Query().setFilterById(id));
        try {
            // Any status other than successful, or a row that no longer exists, answers state 2.
            if (c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                // The local URI is a file URI; its path gives the file whose size is reported.
                File file = new File(Uri.parse(uri).getPath());
                call.success(json("state", 1, "percent", 100, "fileSize", file.length(),
                        "savePath", file.getAbsolutePath()), true);
            } else {
                call.error(json("state", 2), json("msg", "download failed"), true);
            }
        } finally {
            c.close();
        }
    }

    // ---- permissions ----

    /**
     * [{name, granted}] for each name of list: an Android permission, in full or by its short
     * name ("CAMERA").
     */
    ModuleResult hasPermission(UZModuleContext call) {
        // Synchronous: the array of grants comes back directly, not through the callback.
        return new ModuleResult(grants(call.optJSONBundle("list")));
    }

    /**
     * Asks the user for the permissions not granted yet; the callback gets {list: [{name,
     * granted}]}.
     */
    ModuleResult requestPermission(final UZModuleContext call) {
        final JsBundle list = call.optJSONBundle("list");
        String[] permissions = new String[list != null ? list.size() : 0];
        // Starts true, so an empty list counts as all granted and is answered at once.
        boolean granted = true;
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = permission(list.get(i));
            granted &= isGranted(permissions[i]);
        }
        Activity activity = module.activity();
        // Without a UZAppActivity to ask through, the current grants are answered without
        // prompting.
        if (granted || !(activity instanceof UZAppActivity)) {
            call.success(json("list", grants(list)), true);
            return null;
        }
        // Only onPermissionsGranted answers the page, with every grant checked again at that
        // moment; onPermissionsDenied sends nothing.
        final PermissionListener answer = new PermissionListener() {
            @Override
            public void onPermissionsDenied(int requestCode, List<String> permissionList) {
            }

            @Override
            public void onPermissionsGranted(int requestCode, List<String> permissionList) {
                call.success(json("list", grants(list)), true);
            }
        };
        module.runOnUiThread(() -> ((UZAppActivity) activity).requestPermissions(permissions, answer));
        return null;
    }

    private JSONArray grants(JsBundle list) {
        JSONArray grants = new JSONArray();
        for (int i = 0; list != null && i < list.size(); i++) {
            grants.put(json("name", list.get(i), "granted", isGranted(permission(list.get(i)))));
        }
        return grants;
    }

    private static String permission(String name) {
        // A name without a dot is a short name: "camera" gives "android.permission.CAMERA"; a
        // dotted name is used as given.
        return name.indexOf('.') < 0 ? "android.permission." + name.toUpperCase(Locale.US) : name;
    }

    private boolean isGranted(String permission) {
        // Checks this process's own pid and uid, so the answer reflects what the app holds.
        return context().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The page is gone: its play, its SMS receiver, its event sources and its downloads stop.
     */
    void release() {
        if (player != null) {
            player.release();
        }
        if (smsSender != null) {
            smsSender.release();
        }
        // Walks a copy of the names because listen(name, false) removes from the set; this stops
        // the shake and battery sources.
        for (String name : events.toArray(new String[0])) {
            listen(name, false);
        }
        // Once unregistered, completion broadcasts no longer reach this page, so pending downloads
        // are not answered.
        AppConfig.get().unregister(downloadListener);
    }
}
