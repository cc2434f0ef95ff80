/*
 * Runs each RequestParam on a cached thread pool and hands its Response to the listener on that
 * pool thread. perform first checks the cache for downloads, then sets up the connection, uploads
 * any body in chunks with progress, and reads the status. It then produces an error, a saved file
 * or the body text. Exceptions are caught and turned into Response.error, so the listener gets a
 * Response rather than an exception. Progress goes only to listeners that are also
 * ProgressListeners, for uploaded and downloaded bytes alike.
 */
package com.uzmap.pkg.uzkit.request;

import android.text.TextUtils;

import com.evdavex.common.util.FileUtil;
import com.uzmap.pkg.uzkit.fineHttp.ProgressListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestListener;
import com.uzmap.pkg.uzkit.fineHttp.RequestParam;
import com.uzmap.pkg.uzkit.fineHttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's HTTP client on HttpURLConnection. Requests run on its own threads; a download saves
 * the body to a file and answers {"savePath": path, "fileSize": bytes} as its content.
 */
public class APICloudHttpClient {

    /**
     * The size in bytes of the read buffers and upload chunks, and so also the step between upload
     * progress reports.
     */
    private static final int CHUNK = 8192;
    /**
     * Created lazily under the class lock by instance(), so one pool serves the whole process.
     */
    private static APICloudHttpClient instance;

    /**
     * Adds a thread for each concurrent request and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized APICloudHttpClient instance() {
        if (instance == null) {
            instance = new APICloudHttpClient();
        }
        return instance;
    }

    public void execute(final RequestParam param, final RequestListener listener) {
        // onResult runs on the pool thread, not on the main thread.
        executor.execute(() -> listener.onResult(perform(param,
                listener instanceof ProgressListener ? (ProgressListener) listener : null)));
    }

    private Response perform(RequestParam request, ProgressListener progress) {
        Response response = new Response();
        HttpURLConnection conn = null;
        try {
            File target = request.getSaveFile();
            // A download with cache set whose target is already a file answers from disk with
            // status 200 and makes no network call.
            if (target != null && request.cache && target.isFile()) {
                response.statusCode = HttpURLConnection.HTTP_OK;
                response.content = saved(target);
                return response;
            }
            conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            request.prepare(conn);
            // body must come after prepare, so that a Content-Type from the page's headers is
            // kept.
            byte[] body = request.body(conn);
            if (body != null) {
                conn.setDoOutput(true);
                // Fixed-length mode streams the body as it is written and sets Content-Length to
                // its size.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                for (int done = 0; done < body.length; done += CHUNK) {
                    out.write(body, done, Math.min(CHUNK, body.length - done));
                    // Reports after each chunk. Example: a 20000-byte body reports 8192, 16384 and
                    // 20000 bytes, which is 40, 81 and 100 percent.
                    report(progress, Math.min(done + CHUNK, body.length), body.length);
                }
                out.close();
            }
            response.statusCode = conn.getResponseCode();
            response.headers = headers(conn);
            // A status of 400 or above counts as a failure, and errorCode stays 0 for it.
            if (response.statusCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                // The error body is read even when it goes unused. getErrorStream may return null,
                // which read turns into "".
                String text = read(conn.getErrorStream(), request.getCharset());
                response.error = request.needErrorInfo() ? text
                        : "HTTP " + response.statusCode + " " + conn.getResponseMessage();
            } else if (target != null) {
                // getContentLength is -1 when the length is unknown, and report then gives
                // progress 0.
                save(conn.getInputStream(), target, conn.getContentLength(), progress);
                response.content = saved(target);
            } else {
                response.content = read(conn.getInputStream(), request.getCharset());
            }
        } catch (SocketTimeoutException e) {
            // String.valueOf turns a null message into "null" instead of failing.
            response.error = String.valueOf(e.getMessage());
            response.errorCode = 1;
        } catch (Exception e) {
            // Other failures, including a missing upload file or an unknown charset, carry the
            // exception's toString.
            response.error = String.valueOf(e);
            response.errorCode = 0;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early cache return, where conn is still null.
                conn.disconnect();
            }
        }
        return response;
    }

    private static void report(ProgressListener progress, long done, long total) throws JSONException {
        if (progress != null) {
            JSONObject data = new JSONObject();
            // Integer percent in long arithmetic, so large files do not overflow. A total of 0 or
            // -1 gives 0.
            data.put("progress", total > 0 ? done * 100 / total : 0);
            data.put("fileSize", total);
            progress.onProgress(0, data);
        }
    }

    private static void save(InputStream in, File target, long total, ProgressListener progress)
            throws IOException, JSONException {
        File parent = target.getParentFile();
        if (parent != null) {
            // Missing folders are created, and an existing file at target is overwritten.
            parent.mkdirs();
        }
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[CHUNK];
            long done = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                report(progress, done, total);
            }
        } finally {
            // Both streams are closed even when writing fails.
            FileUtil.closeQuietly(out);
            FileUtil.closeQuietly(in);
        }
    }

    private static String saved(File target) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("savePath", target.getAbsolutePath());
        // fileSize is the file's length on disk after saving.
        result.put("fileSize", target.length());
        return result.toString();
    }

    private static String read(InputStream in, String charset) throws IOException {
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The whole body is decoded at once, so a multi-byte character split across reads
            // stays intact.
            return out.toString(charset);
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    private static JSONObject headers(HttpURLConnection conn) throws JSONException {
        JSONObject headers = new JSONObject();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, which is skipped here.
            if (field.getKey() != null) {
                // Repeated header values are joined into one string; two Set-Cookie lines become
                // "a=1, b=2".
                headers.put(field.getKey(), TextUtils.join(", ", field.getValue()));
            }
        }
        return headers;
    }
}
