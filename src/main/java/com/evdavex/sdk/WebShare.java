/*
 * Acts as a static hub between host web views and plugins. It forwards global data, user agent,
 * third-party script and host settings to the platform, and it keeps listener lists of path
 * handlers and debug handlers. For each intercepted request, shouldInterceptRequest attaches the
 * view's loaded resource tags and asks the handlers in turn. It then wraps the first response that
 * has a body and records that response's tags under the view's tag. View tags take the form
 * view[...], and the revert methods split them back apart.
 */
package com.evdavex.sdk;

import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.common.util.AssetPathUtils;
import com.uzmap.pkg.uzcore.PathUtils;
import com.evdavex.common.util.ListenerList;
import com.evdavex.common.util.ObjectTagUtil;
import com.evdavex.common.util.StringUtil;
import com.evdavex.common.web.UserAgentUtil;
import com.uzmap.pkg.uzcore.shared.GlobalData;
import com.uzmap.pkg.uzcore.shared.Settings;
import com.uzmap.pkg.uzcore.uzmodule.ThirdManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WebShare {

    public static void setGlobalData(String key, Object data) {
        GlobalData.set(key, data);
    }

    public static Object getGlobalData(String key) {
        return GlobalData.get(key);
    }

    public static void appendUserAgent(String userAgent) {
        if (userAgent == null) {
            return;
        }
        UserAgentUtil.append(userAgent);
    }

    public static void appendThirdJS(String identify, String ext, boolean injectToThreadJSC) {
        // The extension path is resolved first; if the result is empty, the call is dropped.
        String desUrl = PathUtils.resolve(ext);
        if (StringUtil.isEmpty(desUrl)) {
            return;
        }
        ThirdManager.appendJS(identify, desUrl, injectToThreadJSC);
    }

    public static void setPublishHost(String host) {
        Settings.getInstance().put("publish_host", host);
    }

    /**
     * Consulted by shouldInterceptRequest; the first handler to return a body wins.
     */
    private final static ListenerList<PathHandler> sPathHandlers
            = new ListenerList<PathHandler>();

    public static void addPathHandler(PathHandler handler) {
        sPathHandlers.add(handler);
    }

    public static final void removePathHandler(PathHandler handler) {
        sPathHandlers.remove(handler);
    }

    /**
     * Maps a view tag built by makeWebviewTag to the resource tags already served into that view.
     * Entries are created on first lookup, and nothing in this class removes them.
     */
    private final static Hashtable<String, List<String>> sResLoadeds = new Hashtable<String, List<String>>();

    private final static ListenerList<DebugHandler> sDebugHandlers
            = new ListenerList<DebugHandler>();

    public static void addDebugHandler(DebugHandler debugHandler) {
        sDebugHandlers.add(debugHandler);
    }

    public static final void removeDebugHandler(DebugHandler debugHandler) {
        sDebugHandlers.remove(debugHandler);
    }

    /**
     * The tag must be a view tag as built by makeWebviewTag. An unknown view reports false without
     * creating an entry.
     */
    public static final boolean isResLoadeds(String tag, String resTag) {
        List<String> resTags = sResLoadeds.get(tag);
        if (resTags != null) {
            return resTags.contains(resTag);
        }
        return false;
    }

    /**
     * Creates and stores an empty list on first use, so callers get the live list that later
     * served responses add to.
     */
    public static final List<String> getResLoadeds(WebView webView) {
        String tag = makeWebviewTag(webView);
        List<String> resTags = sResLoadeds.get(tag);
        if (resTags == null) {
            resTags = new ArrayList<String>();
            sResLoadeds.put(tag, resTags);
        }
        return resTags;
    }

    /**
     * The list is fetched before the empty check, so even a response without tags leaves an entry
     * for the view.
     */
    private static final void putResLoadeds(WebView webView, RESResponse response) {
        List<String> resLoadeds = getResLoadeds(webView);
        List<String> resTags = response.getResTag();
        if (resTags == null || resTags.isEmpty()) {
            return;
        }

        for (String resTag : resTags) {
            if (!resLoadeds.contains(resTag)) {
                resLoadeds.add(resTag);
            }
        }
    }

    public static final WebResourceResponse shouldInterceptRequest(WebView webView, RESRequest request) {
        // With no handlers, returning null lets the web view load the request normally, and no tag
        // list is created.
        if (sPathHandlers.isEmpty()) {
            return null;
        }
        // Shares the live list, so handlers see the tags from earlier responses in this view.
        request.setLoadedResTag(getResLoadeds(webView));
        Iterator<PathHandler> iterator = sPathHandlers.iterator();
        while (iterator.hasNext()) {
            RESResponse response = iterator.next().handle(request);
            // A response with a null stream counts as declined, and the next handler is tried.
            if (response != null && response.data != null) {
                String mimeType = response.mimeType;
                if (StringUtil.isEmpty(mimeType)) {
                    // The MIME type falls back to one guessed from the URL, then to
                    // text/javascript.
                    mimeType = AssetPathUtils.getMimeType(request.getUrl());
                    if (StringUtil.isEmpty(mimeType)) {
                        mimeType = "text/javascript";
                    }
                }
                String encoding = response.encoding;
                if (StringUtil.isEmpty(encoding)) {
                    encoding = "UTF-8";
                }
                WebResourceResponse res = new WebResourceResponse(mimeType, encoding,
                        response.data);
                // The status setter exists only from API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    res.setStatusCodeAndReasonPhrase(200, "OK");
                }
                // Tags are recorded only for the response actually served.
                putResLoadeds(webView, response);
                return res;
            }
        }
        return null;
    }

    public static final RESRequest makeRESRequest(WebView webView, String url, boolean isForMainFrame,
                                                  boolean hasGesture, String method, Map<String, String> requestHeaders) {
        return new RESRequest(url, isForMainFrame, hasGesture,
                method, requestHeaders);
    }

    /**
     * Strips the fragment, then the query, then one trailing slash, and keeps what follows the
     * last slash; "a/b/c.js?x=1#top" gives "c.js". Each cut happens only when the mark lies past
     * index 0, so "/c" stays "/c".
     */
    public static final String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String newPath = path;
        int hashIdx = newPath.indexOf("#");
        if (hashIdx > 0) {
            newPath = newPath.substring(0, hashIdx);
        }
        int queryIdx = newPath.indexOf("?");
        if (queryIdx > 0) {
            newPath = newPath.substring(0, queryIdx);
        }
        if (newPath.endsWith("/")) {
            newPath = newPath.substring(0, newPath.length() - 1);
        }
        int slashIdx = newPath.lastIndexOf('/');
        if (slashIdx > 0) {
            newPath = newPath.substring(slashIdx + 1);
        }
        return newPath;
    }

    public interface PathHandler {
        RESResponse handle(RESRequest request);
    }

    public static final String TAG_PREFIX = "view[";
    public static final String TAG_SUFFIX = "]";

    public static String makeWebviewTag(Object pWebView) {
        StringBuilder sb = new StringBuilder();
        sb.append(TAG_PREFIX)
                .append(ObjectTagUtil.getTag(pWebView))
                .append(TAG_SUFFIX);
        return sb.toString();
    }

    /**
     * Keeps the text up to and including the first ]; "view[7]/a.js" becomes "view[7]". Input
     * without the prefix is returned unchanged. A prefixed input must contain ], or substring
     * throws.
     */
    public static String revertWebviewTag(String pResourceIdentifier) {
        String newResourceId = pResourceIdentifier;
        if (newResourceId.startsWith(TAG_PREFIX)) {
            int idx = newResourceId.indexOf(TAG_SUFFIX);
            newResourceId = newResourceId.substring(0, idx);
            newResourceId += TAG_SUFFIX;
        }
        return newResourceId;
    }

    /**
     * Returns the text after the first ]; "view[7]/a.js" gives "/a.js". Input without the prefix
     * is returned unchanged.
     */
    public static String revertTag(String pResourceIdentifier) {
        String newResourceId = pResourceIdentifier;
        if (newResourceId.startsWith(TAG_PREFIX)) {
            int idx = newResourceId.indexOf(TAG_SUFFIX);
            newResourceId = newResourceId.substring(idx + TAG_SUFFIX.length());
        }
        return newResourceId;
    }

    public interface DebugHandler {
        void onEngineLog(int level, String data);
    }

    /**
     * Passes the engine log to each handler the list yields, on the caller's thread.
     */
    public static void deliverLog(int level, String data) {
        Iterator<DebugHandler> iterator = sDebugHandlers.iterator();
        while (iterator.hasNext()) {
            iterator.next().onEngineLog(level, data);
        }
    }
}
