/*
 * Holds what a path handler returns for an intercepted request: a body stream, an optional
 * encoding and MIME type, and the resource tags the body provides.
 */
package com.evdavex.sdk;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RESResponse {
    public InputStream data;
    public String encoding;
    public String mimeType;

    private List<String> resTags;

    public RESResponse() {
        this(null);
    }

    public RESResponse(InputStream data) {
        this.data = data;
        resTags = new ArrayList<String>();
    }

    public void setData(InputStream data) {
        this.data = data;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Keeps tags unique, in order of first addition.
     */
    public void addResTag(String resTag) {
        if (!resTags.contains(resTag)) {
            resTags.add(resTag);
        }
    }

    /**
     * Returns the live list, which is never null; the dispatcher merges it into the loaded set of
     * the view.
     */
    public List<String> getResTag() {
        return resTags;
    }
}
