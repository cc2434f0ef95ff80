/*
 * Turns a page's JSON request options into what an HttpURLConnection needs, and APICloudHttpClient
 * reads it in a fixed order: getSaveFile, getUrl, prepare, then body. prepare sets the method, the
 * timeouts and the page's headers first, so body adds a content type only where the page gave
 * none. Data goes into the URL for GET and HEAD through makeRealUrl, and into the body for any
 * other method, as raw text, a url-encoded form or multipart. download, defaultSavePath and
 * needErrorInfo are not in the JSON and come only from the setters.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import com.evdavex.common.util.FileUtil;
import com.uzmap.pkg.uzcore.PathUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A request as a page asks for it: url, method (GET), headers {name: value}, timeout (s, 30),
 * charset (utf-8), savePath for a download, and data: {body: text} or {values: {name: value},
 * files: {name: path}} (multipart when files are given).
 */
public class RequestParam {

    /** A download that finds its file already saved answers with it. */
    public boolean cache;

    private final String method;
    private final JSONObject headers;
    private final JSONObject data;
    private final int timeout;
    private final String charset;
    private final String savePath;
    private String url;
    private String tag;
    private boolean needErrorInfo;
    private boolean download;
    private String defaultSavePath;

    public RequestParam(JSONObject arg) {
        // A null argument reads as an empty object, so url becomes "" and every other option takes
        // its default.
        arg = arg != null ? arg : new JSONObject();
        url = arg.optString("url").trim();
        // Upper-cased with a fixed locale so that "get" always becomes "GET", which hasBody
        // compares against.
        method = arg.optString("method", "get").toUpperCase(Locale.US);
        headers = arg.optJSONObject("headers");
        data = arg.optJSONObject("data");
        // Seconds; prepare turns this into milliseconds for both the connect and the read timeout.
        timeout = arg.optInt("timeout", 30);
        charset = arg.optString("charset", "utf-8");
        // isNull is true for a missing key as well as for a JSON null, so either one leaves
        // savePath null and getSaveFile falls back to defaultSavePath.
        savePath = arg.isNull("savePath") ? null : arg.optString("savePath");
        cache = arg.optBoolean("cache", false);
    }

    /**
     * For a GET or HEAD request, data.values go into the URL's query.
     */
    public void makeRealUrl(UZWidgetInfo widget) {
        JSONObject values = data != null ? data.optJSONObject("values") : null;
        // Only methods without a body get the values here; body() sends them for the rest.
        // Example: url "/p?a=1" with values {"b": "x y"} becomes "/p?a=1&b=x+y".
        if (values != null && values.length() > 0 && !hasBody()) {
            url += (url.indexOf('?') < 0 ? "?" : "&") + formEncode(values);
        }
    }

    /**
     * Names the request's owner.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * With error info, a failed status answers the response body as the error, else the status
     * line.
     */
    public void setNeedErrorInfo(boolean needErrorInfo) {
        this.needErrorInfo = needErrorInfo;
    }

    public boolean needErrorInfo() {
        return needErrorInfo;
    }

    public void setAsDownloadRequest(boolean download) {
        this.download = download;
    }

    /**
     * The folder of a download without its own savePath.
     */
    public void setDefaultSavePath(String path) {
        this.defaultSavePath = path;
    }

    public String getUrl() {
        return url;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * The file a download goes to, or null for another request.
     */
    public File getSaveFile() {
        // Only a request marked as a download has a file, and perform then saves the body there
        // instead of returning it as text.
        if (!download) {
            return null;
        }
        if (savePath != null) {
            return new File(PathUtils.toFilePath(savePath));
        }
        // Query and fragment are cut before the name is taken, so a URL ending in "f.zip?v=2#top"
        // is named from "f.zip". An empty name falls back to "download".
        String name = PathUtils.getFileName(url.replaceFirst("[?#].*$", ""));
        return new File(defaultSavePath, name.length() > 0 ? name : "download");
    }

    public void prepare(HttpURLConnection conn) throws IOException {
        conn.setRequestMethod(method);
        // Example: the default of 30 gives 30000 ms.
        conn.setConnectTimeout(timeout * 1000);
        conn.setReadTimeout(timeout * 1000);
        if (headers != null) {
            for (Iterator<String> keys = headers.keys(); keys.hasNext();) {
                String key = keys.next();
                // setRequestProperty replaces any earlier value of the same header, and every
                // value is taken as a string through optString.
                conn.setRequestProperty(key, headers.optString(key));
            }
        }
    }

    /**
     * The bytes to send, or null without any; sets the content type the page did not set.
     */
    public byte[] body(HttpURLConnection conn) throws IOException {
        // GET and HEAD never send a body, even when data has one.
        if (data == null || !hasBody()) {
            return null;
        }
        if (data.has("body")) {
            // Raw text wins over values and files, and no content type is added for it. An unknown
            // charset throws UnsupportedEncodingException, which is an IOException.
            return data.optString("body").getBytes(charset);
        }
        JSONObject values = data.optJSONObject("values");
        JSONObject files = data.optJSONObject("files");
        if (files == null) {
            contentType(conn, "application/x-www-form-urlencoded");
            // Without values the body is empty rather than null, so the caller still opens the
            // output stream and sends a zero length.
            return values != null ? formEncode(values).getBytes(charset) : new byte[0];
        }
        // The boundary is taken from nanoTime, so it changes with every call.
        String boundary = "----uz" + System.nanoTime();
        contentType(conn, "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each value becomes a text part, and all of them come before any file part.
        for (Iterator<String> keys = values != null ? values.keys() : null; keys != null && keys.hasNext();) {
            String key = keys.next();
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                    + values.optString(key) + "\r\n").getBytes(charset));
        }
        for (Iterator<String> keys = files.keys(); keys.hasNext();) {
            String key = keys.next();
            String path = files.optString(key);
            // Each file is read whole into memory. A file that gives no bytes stops the request
            // with FileNotFoundException naming its path.
            byte[] content = FileUtil.readBytes(path);
            if (content == null) {
                throw new FileNotFoundException(path);
            }
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"; filename=\""
                    + PathUtils.getFileName(path) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(charset));
            out.write(content);
            out.write("\r\n".getBytes(charset));
        }
        // The closing delimiter is the boundary with two dashes after it.
        out.write(("--" + boundary + "--\r\n").getBytes(charset));
        return out.toByteArray();
    }

    private boolean hasBody() {
        // Any other method, such as POST or PUT, carries the data in the body.
        return !"GET".equals(method) && !"HEAD".equals(method);
    }

    private static void contentType(HttpURLConnection conn, String type) {
        // A Content-Type the page set in its headers during prepare is kept.
        if (conn.getRequestProperty("Content-Type") == null) {
            conn.setRequestProperty("Content-Type", type);
        }
    }

    private String formEncode(JSONObject values) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Iterator<String> keys = values.keys(); keys.hasNext();) {
                String key = keys.next();
                // Keys and values are URL-encoded in the request charset and joined with "&" in
                // the JSONObject's key order; {"a":"1","b":"x y"} gives "a=1&b=x+y".
                sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(key, charset)).append('=')
                        .append(URLEncoder.encode(values.optString(key), charset));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset becomes an unchecked exception. In a request, perform's catch of
            // Exception turns it into an error response.
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }
}
