/*
 * Serves a file's bytes to a web view as a response whose MIME type comes from the asset path's
 * extension, declared as UTF-8.
 */
package com.uzmap.pkg.uzcore.web.resource;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;

import java.io.ByteArrayInputStream;

/**
 * A served file, typed by the extension of its asset path.
 */
public class ContentResponse extends WebResourceResponse {

    public ContentResponse(String assetPath, ByteContent content) {
        super(mimeTypeOf(assetPath), "UTF-8", new ByteArrayInputStream(content.bytes));
    }

    private static String mimeTypeOf(String path) {
        // getFileExtensionFromUrl keeps only the suffix, e.g. "css/main.css" gives "css"; an
        // extension MimeTypeMap does not know falls back to application/octet-stream.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        return type != null ? type : "application/octet-stream";
    }
}
