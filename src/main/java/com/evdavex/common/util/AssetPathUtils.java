/*
 * Checks on resource paths. It tells whether a path is already a file location, gets a MIME type
 * from the file extension through MimeTypeMap, and strips the asset prefix that PathUtils
 * recognises.
 */
package com.evdavex.common.util;

import android.webkit.MimeTypeMap;

import com.uzmap.pkg.uzcore.PathUtils;

/**
 * Helpers for asset URLs and the MIME types of resources.
 */
public final class AssetPathUtils {

    private AssetPathUtils() {
    }

    /** True when the path already names a file or an asset and needs no resolving. */
    public static boolean isResolved(String path) {
        return path != null && (path.startsWith("/") || path.startsWith("file://"));
    }

    /** The MIME type for the URL's file extension, or null when it is unknown. */
    public static String getMimeType(String url) {
        // A URL without an extension gives an empty string here, which also ends with null.
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext == null || ext.isEmpty()) {
            return null;
        }
        // Lower-casing lets "A.PNG" find the same type as "a.png".
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    /**
     * The path inside the assets for an asset URL ("file:///android_asset/widget/a.js" gives
     * "widget/a.js"); other values are returned as given.
     */
    public static String toAssetPath(String url) {
        if (PathUtils.isAssetPath(url)) {
            return url.substring(PathUtils.ASSET_PREFIX.length());
        }
        return url;
    }
}
