/*
 * Carries one intercepted web resource request. The URL, frame, gesture, method and headers are
 * fixed at construction. A list of resource tags can be attached afterwards, so a handler can call
 * isLoaded before serving a resource again.
 */
package com.evdavex.sdk;

import java.util.List;
import java.util.Map;

public class RESRequest {
    private final String url;
    private final boolean isForMainFrame;
    private final boolean hasGesture;
    private final String method;
    private final Map<String, String> requestHeaders;

    private List<String> loadedResTag;

    /**
     * Package-private; requests are built through WebShare.makeRESRequest, which attaches no tag
     * list itself.
     */
    RESRequest(String url, boolean isForMainFrame, boolean hasGesture, String method,
               Map<String, String> requestHeaders) {
        this.url = url;
        this.isForMainFrame = isForMainFrame;
        this.hasGesture = hasGesture;
        this.method = method;
        this.requestHeaders = requestHeaders;
    }

    public void setLoadedResTag(List<String> loadedResTag) {
        this.loadedResTag = loadedResTag;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForMainFrame() {
        return isForMainFrame;
    }

    public boolean hasGesture() {
        return hasGesture;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * Returns false both when no tag list has been attached and when the tag is absent from it.
     */
    public boolean isLoaded(String resTag) {
        if (loadedResTag != null && loadedResTag.contains(resTag)) {
            return true;
        }
        return false;
    }
}
