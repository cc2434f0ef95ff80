/*
 * Intercepts a web view's resource loads and answers contents: URLs from local caches.
 * interceptRequest first offers each request to WebShare. If WebShare returns nothing and
 * interception is on, the URL is normalized and split into a local or remote branch. Each branch
 * reads bytes through ContentLoader and wraps them in a ContentResponse. A null result lets the
 * web view load the URL itself. The URL-only shouldInterceptRequest sends requests down this same
 * path as GET with no headers, then falls back to the base class; on API 21 and up, CertClient
 * routes the request-object overload here as well.
 */
package com.uzmap.pkg.uzcore.web;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.evdavex.common.util.AssetPathUtils;
import com.evdavex.sdk.WebShare;
import com.uzmap.pkg.uzcore.engine.ContentPaths;
import com.uzmap.pkg.uzcore.engine.EngineHelper;
import com.uzmap.pkg.uzcore.web.resource.ByteContent;
import com.uzmap.pkg.uzcore.web.resource.ContentResponse;
import com.uzmap.pkg.uzcore.PathUtils;
import com.uzmap.pkg.uzkit.data.UZWidgetInfo;

import java.util.Map;

public class ContentsClient extends BaseContentsClient {

    ContentsClient(Context context, boolean interceptEnabled, String tag) {
        super(context, interceptEnabled, tag);
    }

    /**
     * The client of a page web view; from API 21 on it also answers client certificate requests.
     */
    public static ContentsClient create(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new CertClient(context, true, null);
        }
        return new ContentsClient(context, true, null);
    }

    protected final WebResourceResponse interceptRequest(WebView view, String urlString, boolean isMainFrame,
                                                         boolean hasGesture, String method, Map<String, String> requestHeaders) {
        // WebShare is asked before interceptEnabled is checked, so its response is returned even
        // when interception is off.
        WebResourceResponse response = WebShare.shouldInterceptRequest(view,
                WebShare.makeRESRequest(view, urlString, isMainFrame, hasGesture, method, requestHeaders));
        if (response != null) {
            return response;
        }
        if (!interceptEnabled) {
            return null;
        }
        // Both branches test the raw urlString for the contents: prefix, while the normalized form
        // drives the remote check and the asset path.
        String resolved = EngineHelper.normalizeUrl(urlString);
        // Non-remote URLs are read through ResourceCache, remote ones through FileCache.
        if (!EngineHelper.isRemote(resolved)) {
            return loadContentsResponse(urlString, resolved);
        }
        return buildContentsResponse(urlString, resolved);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(
            WebView view, String url) {
        // This overload carries no frame, gesture, method or header data, so it passes false,
        // false, GET and null, and a null result defers to the base class.
        WebResourceResponse response = interceptRequest(view, url, false, false, "GET", null);
        return response != null ? response : super.shouldInterceptRequest(view, url);
    }

    /**
     * Remote branch: the file path comes from ContentPaths.toFilePath of the raw URL and is read
     * from FileCache with the lookup on; only null bytes give null, so an empty array still
     * becomes a response.
     */
    protected WebResourceResponse buildContentsResponse(String urlString, String resolved) {
        if (urlString.startsWith("contents:")) {
            String assetPath = AssetPathUtils.toAssetPath(resolved);
            String filePath = ContentPaths.toFilePath(urlString);
            byte[] bytes = ContentLoader.loadBytes(filePath, true, true);
            if (bytes != null) {
                ByteContent source = new ByteContent(bytes, filePath);
                return new ContentResponse(assetPath, source);
            }
        }
        return null;
    }

    /**
     * 加载资源文件
     */
    protected WebResourceResponse loadContentsResponse(String urlString, String resolved) {
        if (urlString.startsWith("contents:")) {
            // Local branch: the path comes from PathUtils.resolve and is read through
            // ResourceCache; both null and zero-length bytes give length 0 and return null.
            String filePath = PathUtils.resolve(urlString);
            String assetPath = AssetPathUtils.toAssetPath(resolved);
            byte[] bytes = ContentLoader.loadBytes(filePath, false, true);
            int length = bytes != null ? bytes.length : 0;
            if (length > 0) {
                ByteContent source = new ByteContent(bytes, filePath);
                return new ContentResponse(assetPath, source);
            }
        }
        return null;
    }

}
