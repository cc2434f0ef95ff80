/*
 * A lazily created singleton queues every check, update and reset on one executor thread, so they
 * never overlap, and each task reports back by posting to MainHandler. checkUpdate and
 * checkSmartUpdate only ask a Server built from config.json and the caller's ServerConfig.
 * startSmartUpdate builds a staging copy, applies the downloaded zips to it, swaps it into place
 * and writes the last package number to incNo; resetSmartUpdate deletes that copy and that number.
 * incNo goes into every request form, so each check tells the server which package the widget
 * holds.
 */
package com.evdavex.core.mam;

import android.content.res.AssetManager;
import android.util.Base64;

import com.evdavex.common.util.FileUtil;
import com.evdavex.core.MainHandler;
import com.evdavex.update.UpdateConfig;
import com.evdavex.update.patch.PatchInfo;
import com.uzmap.pkg.openapi.IncPackage;
import com.uzmap.pkg.openapi.mam.ResetListener;
import com.uzmap.pkg.openapi.mam.SmartUpdateCallback;
import com.uzmap.pkg.openapi.mam.SmartUpdateListener;
import com.uzmap.pkg.openapi.mam.UpdateCallback;
import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.path.PathManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the update server for a newer version of the app or for incremental packages of its
 * widget, applies the packages to a local copy of the widget (which pages show from the next start
 * on, see PageEntity.getLocalRoot) and takes that copy away again.
 * <p>
 * The server answers a form POST (appId, version, incNo and the configured params) with
 * {"version":"1.0.1","packages":[{"incNo":1,"url":"..."}]}, Base64 of its AES/CBC/PKCS5 cipher
 * text when a key is configured. A package is a zip of the widget files that it adds or changes.
 * The work runs on one background thread, in the order asked; callbacks come on the main thread.
 */
public class UpdateManager {

    /** onStatusChange: the package is being downloaded; percent tells how far. */
    public static final int STATUS_DOWNLOADING = 1;
    /** onStatusChange: the package is applied to the new copy of the widget. */
    public static final int STATUS_INSTALLED = 2;

    /**
     * Created on the first getInstance call, which is synchronized so that every thread gets the
     * same instance.
     */
    private static UpdateManager instance;

    /**
     * With a single thread, a reset queued after an update waits until the update has finished,
     * and tasks run in the order they were queued.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final UpdateCallback callback, ServerConfig rewriter) {
        // The server settings are read on the calling thread when the call is made, not later when
        // the task runs.
        final Server server = new Server(rewriter);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing "version" gives "", which compareVersion reads as 0, so the answer
                    // is never newer than an app version that has a positive part.
                    final String version = server.check().optString("version", "");
                    // Server "1.0.10" against app "1.0.9": the parts 1 and 0 are equal, then 10 -
                    // 9 = 1 > 0, so newer is true.
                    final boolean newer = compareVersion(version, appVersion()) > 0;
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(newer, version);
                        }
                    });
                } catch (final Exception e) {
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception, whether from the network, the cipher or JSON parsing,
                            // ends up as onError with its message.
                            callback.onError(message(e));
                        }
                    });
                }
            }
        });
    }

    public void checkSmartUpdate(final SmartUpdateCallback callback, ServerConfig rewriter) {
        final Server server = new Server(rewriter);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final List<IncPackage> packages = packages(server.check());
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first argument is true exactly when the answer lists at least
                            // one package.
                            callback.onResult(!packages.isEmpty(), packages);
                        }
                    });
                } catch (final Exception e) {
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(message(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies the packages, oldest first; a null list applies what the server offers. The
     * listener may be null. A result is also handed to the UpdateConfig of AppConfig.
     */
    public void startSmartUpdate(final SmartUpdateListener listener, final List<IncPackage> packages,
            ServerConfig rewriter) {
        // A given list is used as it is, without asking the server; only a null list makes the
        // task ask for one.
        final Server server = new Server(rewriter);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final List<IncPackage> list;
                try {
                    list = packages != null ? packages : packages(server.check());
                } catch (Exception e) {
                    // A failed check reaches only the listener: with a null PatchInfo, finish
                    // skips the UpdateConfig callback.
                    finish(listener, false, message(e), null);
                    return;
                }
                if (listener != null) {
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(list);
                        }
                    });
                }
                if (list.isEmpty()) {
                    // An empty list counts as success but leaves every file untouched and sends
                    // nothing to UpdateConfig.
                    finish(listener, true, "no update", null);
                    return;
                }
                // Staging sits in the same root folder as "widget", so the rename in apply moves
                // it within one folder.
                File staging = new File(root(), "widget.new");
                try {
                    apply(listener, list, staging);
                } catch (Exception e) {
                    delete(staging);
                    // The PatchInfo carries the number read back from the incNo file, which is the
                    // old number whenever apply fails before writing it.
                    finish(listener, false, message(e), new PatchInfo(incNo()));
                    return;
                }
                // The report comes after apply has written incNo, so its form already carries the
                // new number.
                server.report();
                // Success ends with an empty message and the new package number.
                finish(listener, true, "", new PatchInfo(incNo()));
            }
        });
    }

    /**
     * Removes the local copy of the widget, so the next start shows the packaged one again.
     */
    public void resetSmartUpdate(final ResetListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // list puts children before their folders, so each folder is already empty when
                // its turn to be deleted comes.
                List<File> files = new ArrayList<File>();
                list(new File(root(), "widget"), files);
                list(new File(root(), "incNo"), files);
                long total = 0;
                for (File f : files) {
                    // total is the sum of File.length over every listed file and folder.
                    total += f.length();
                }
                final long totalSize = total;
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onStart is posted with the byte total before any file is deleted.
                        listener.onStart(totalSize);
                    }
                });
                boolean success = true;
                long done = 0;
                for (final File f : files) {
                    // A file counts as done even when its delete fails, so progress still reaches
                    // 100.
                    done += f.length();
                    if (!f.delete()) {
                        success = false;
                        MainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError("cannot delete " + f);
                            }
                        });
                    }
                    // With a 300-byte file listed first and a 100-byte file second, progress is 75
                    // and then 100; a total of 0 reports 100 for every entry.
                    final double progress = total > 0 ? done * 100.0 / total : 100;
                    MainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(progress);
                        }
                    });
                }
                final boolean result = success;
                MainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A single failed delete makes the result false, although every other file
                        // is still tried.
                        listener.onEnd(result, result ? "" : "some files remain");
                    }
                });
            }
        });
    }

    /**
     * Builds the new copy of the widget in staging (from the current copy, else from the packaged
     * widget), applies each package to it, then puts it in place of the current copy.
     */
    private void apply(SmartUpdateListener listener, List<IncPackage> list, File staging) throws IOException {
        // Clears what an earlier failed run left behind, so no stale files mix into the new copy.
        delete(staging);
        File widget = new File(root(), "widget");
        if (widget.isDirectory()) {
            // Packages build on the current copy when there is one, so each package applies on top
            // of the ones before it.
            copyFiles(widget, staging);
        } else {
            // Without a local copy, the base is the packaged widget under "widget" in the app's
            // assets.
            copyAssets(AppConfig.get().getContext().getAssets(), "widget", staging);
        }
        // One zip file is reused: each package is downloaded, unpacked and deleted before the next
        // one.
        File zip = new File(root(), "package.zip");
        int last = incNo();
        for (int i = 0; i < list.size(); i++) {
            // The index and the list size let the listener show, for example, package 2 of 3.
            download(list.get(i), zip, listener, i, list.size());
            // Zip entries overwrite files at the same path, and files absent from the zip stay as
            // they were.
            unzip(zip, staging);
            zip.delete();
            status(listener, i, list.size(), STATUS_INSTALLED, 100, "");
            // last ends as the incNo of the last package in list order; with packages 4 and 5 it
            // is 5.
            last = list.get(i).incNo;
        }
        // The old copy is removed first, so the rename finds no folder in its place.
        delete(widget);
        if (!staging.renameTo(widget)) {
            throw new IOException("cannot move " + staging + " to " + widget);
        }
        // incNo is written only after the new copy is in place; if writing fails, the copy is new
        // while the number is still the old one.
        OutputStream out = new FileOutputStream(new File(root(), "incNo"));
        try {
            out.write(String.valueOf(last).getBytes("UTF-8"));
        } finally {
            FileUtil.closeQuietly(out);
        }
    }

    private void download(IncPackage pkg, File to, SmartUpdateListener listener, int index, int total)
            throws IOException {
        // With no form this is a plain GET; any status other than 200 throws before the target
        // file is created.
        HttpURLConnection conn = open(pkg.url, null, null);
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(to);
        try {
            // getContentLength is -1 when the server sends no length, and the percent then stays
            // at 0 throughout.
            long length = conn.getContentLength();
            long done = 0;
            int shown = -1;
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // 2500 of 10000 bytes gives 25. Each percent value is posted only once, so a
                // package produces at most 101 status posts.
                int percent = length > 0 ? (int) (done * 100 / length) : 0;
                if (percent != shown) {
                    shown = percent;
                    status(listener, index, total, STATUS_DOWNLOADING, percent, pkg.url);
                }
            }
        } finally {
            FileUtil.closeQuietly(in);
            FileUtil.closeQuietly(out);
            conn.disconnect();
        }
    }

    private static void status(final SmartUpdateListener listener, final int index, final int total,
            final int status, final double percent, final String message) {
        // Without a listener, the progress is dropped.
        if (listener != null) {
            MainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onStatusChange(index, total, status, percent, message);
                }
            });
        }
    }

    private static void finish(final SmartUpdateListener listener, final boolean result, final String message,
            final PatchInfo patch) {
        // There is nothing to tell when there is neither a listener nor a PatchInfo for
        // UpdateConfig.
        if (listener == null && patch == null) {
            return;
        }
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFinish(result, message);
                }
                // The UpdateConfig callback runs after the listener and gets the PatchInfo
                // whatever the result.
                UpdateConfig config = AppConfig.get().getUpdateConfig();
                if (patch != null && config != null) {
                    config.getCallback().onSmartUpdateFinish(result, patch);
                }
            }
        });
    }

    /**
     * Where this app's widget keeps its local copy ("widget") and the number of its last package
     * ("incNo").
     */
    private static File root() {
        // Every call builds the path again from the current app id.
        return new File(PathManager.get().getRootPath(AppConfig.get().getAppId()));
    }

    private static int incNo() {
        byte[] text = FileUtil.readBytes(new File(root(), "incNo").getPath());
        // The file holds the number as decimal text, such as "5"; when there is no file, as on a
        // fresh install or after a reset, the number is 0.
        return text != null ? Integer.parseInt(new String(text).trim()) : 0;
    }

    private static String appVersion() {
        return AppConfig.get().getWidget().optString("version", "");
    }

    private static List<IncPackage> packages(JSONObject answer) throws Exception {
        List<IncPackage> list = new ArrayList<IncPackage>();
        JSONArray array = answer.optJSONArray("packages");
        // A missing "packages" array gives an empty list; an entry without incNo or url throws
        // JSONException and fails the whole check.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.getJSONObject(i);
            // Packages keep the order of the server's array and are not sorted here.
            list.add(new IncPackage(p.getInt("incNo"), p.getString("url")));
        }
        return list;
    }

    /**
     * Compares dotted version numbers part by part ("1.10" is newer than "1.9").
     */
    static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // A missing part counts as 0, so "1.0" equals "1" and "1.0.1" is newer than "1".
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            // A part that is not a plain integer, such as "2-beta", counts as 0.
            return 0;
        }
    }

    private static String message(Exception e) {
        // Some exceptions carry no message; toString then gives at least the class name.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    private static HttpURLConnection open(String url, Map<String, String> form, Map<String, String> header)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s between reads; a slower server ends in an IOException.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                // Headers are set before the body is written, because request properties cannot
                // change once the connection is open.
                conn.setRequestProperty(e.getKey(), e.getValue());
            }
        }
        if (form != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                // Keys and values are URL-encoded and joined with "&", so appId "A 1" and incNo
                // "3" become "appId=A+1&incNo=3".
                body.append(body.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            // setDoOutput makes the request a POST.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
        }
        // getResponseCode sends the request; any status but 200, even another 2xx, throws after
        // disconnecting.
        int code = conn.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            conn.disconnect();
            throw new IOException("HTTP " + code + ": " + url);
        }
        return conn;
    }

    private static void copy(InputStream in, File to) throws IOException {
        // Creates the missing parent folders, so nested zip and asset entries can be written.
        to.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buf = new byte[8192];
            int n;
            // Reads until read returns 0 or less, and leaves in open for the caller, which matters
            // for the zip stream that still holds later entries.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            out.close();
        }
    }

    private static void copyAssets(AssetManager assets, String path, File to) throws IOException {
        // AssetManager.list gives an empty array for a file, which is how a file is told apart
        // from a folder here.
        String[] names = assets.list(path);
        if (names == null || names.length == 0) {
            InputStream in = assets.open(path);
            try {
                copy(in, to);
            } finally {
                in.close();
            }
            return;
        }
        for (String name : names) {
            // Asset paths are always joined with "/".
            copyAssets(assets, path + "/" + name, new File(to, name));
        }
    }

    private static void copyFiles(File from, File to) throws IOException {
        if (from.isDirectory()) {
            // Recurses through the folders and copies each file to the same relative path under
            // to.
            for (String name : from.list()) {
                copyFiles(new File(from, name), new File(to, name));
            }
            return;
        }
        InputStream in = new FileInputStream(from);
        try {
            copy(in, to);
        } finally {
            in.close();
        }
    }

    private static void unzip(File zip, File to) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Entry names are taken relative to the staging folder, so "html/index.html" lands
                // in staging/html/index.html.
                File file = new File(to, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // copy stops at the end of the current entry, because ZipInputStream.read
                    // returns -1 there.
                    copy(in, file);
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * The file, or the files and folders below it with each folder after its contents.
     */
    private static void list(File file, List<File> into) {
        // listFiles is null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                list(child, into);
            }
        }
        // A missing path adds nothing, so listing or deleting it does nothing.
        if (file.exists()) {
            into.add(file);
        }
    }

    private static void delete(File file) {
        List<File> files = new ArrayList<File>();
        list(file, files);
        // Children come before their folders, so each folder is empty by the time it is deleted;
        // failed deletes are not reported here.
        for (File f : files) {
            f.delete();
        }
    }

    /**
     * The server settings of the widget (config.json, "update": url, reportUrl, key, iv), each
     * overridden by what the rewriter gives.
     */
    private static final class Server {

        private String url;
        private Map<String, String> param;
        private Map<String, String> header;
        private String reportUrl;
        private Map<String, String> reportParam;
        private Map<String, String> reportHeader;
        private String key;
        private String iv;

        /**
         * config.json is read first, then each rewriter part replaces url, key and iv only where
         * it gives a non-null value. Params and headers come only from the rewriter and are taken
         * as given, null included.
         */
        Server(ServerConfig rewriter) {
            JSONObject settings = AppConfig.get().getWidget().optJSONObject("update");
            if (settings != null) {
                url = setting(settings, "url");
                reportUrl = setting(settings, "reportUrl");
                key = setting(settings, "key");
                iv = setting(settings, "iv");
            }
            ServerConfig.SmartUpdate smart = rewriter != null ? rewriter.getSmartUpdate() : null;
            if (smart != null) {
                url = smart.url != null ? smart.url : url;
                param = smart.smartParam;
                header = smart.smartHeader;
            }
            ServerConfig.IncNoReport report = rewriter != null ? rewriter.getIncNoReport() : null;
            if (report != null) {
                reportUrl = report.url != null ? report.url : reportUrl;
                reportParam = report.param;
                reportHeader = report.header;
            }
            ServerConfig.Encrypt encrypt = rewriter != null ? rewriter.getEncrypt() : null;
            if (encrypt != null) {
                key = encrypt.key != null ? encrypt.key : key;
                iv = encrypt.iv != null ? encrypt.iv : iv;
            }
        }

        private static String setting(JSONObject settings, String name) {
            String value = settings.optString(name, "");
            // A missing or empty setting becomes null, so "" in config.json counts as not set.
            return value.length() > 0 ? value : null;
        }

        private Map<String, String> form(Map<String, String> extra) {
            Map<String, String> form = new LinkedHashMap<String, String>();
            // appId, version and incNo go in first; extra params with the same names replace their
            // values, and LinkedHashMap keeps them in their first position.
            form.put("appId", AppConfig.get().getAppId());
            form.put("version", appVersion());
            form.put("incNo", String.valueOf(incNo()));
            if (extra != null) {
                form.putAll(extra);
            }
            return form;
        }

        JSONObject check() throws Exception {
            if (url == null) {
                // Without a URL from either source, the check fails before any network use.
                throw new IOException("no update server is set");
            }
            // Every check is a POST, because form always returns a map.
            HttpURLConnection conn = open(url, form(param), header);
            String body;
            try {
                // The body is read completely before disconnecting.
                body = new String(readAll(conn.getInputStream()), "UTF-8");
            } finally {
                conn.disconnect();
            }
            // With a key set, the body is Base64-decoded and then decrypted; a wrong key or IV
            // makes doFinal throw, which ends the check as an error.
            if (key != null) {
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                        new IvParameterSpec(iv.getBytes("UTF-8")));
                body = new String(cipher.doFinal(Base64.decode(body, Base64.DEFAULT)), "UTF-8");
            }
            return new JSONObject(body);
        }

        /**
         * Tells the server which package the widget now holds. A failed report is let go: the
         * next check sends the number again.
         */
        void report() {
            if (reportUrl == null) {
                return;
            }
            try {
                // Only the status code is checked, and the body of the answer is never read.
                open(reportUrl, form(reportParam), reportHeader).disconnect();
            } catch (IOException e) {
                // told again at the next check
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Unlike copy, this closes in itself, both when it finishes and when it fails.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
