/*
 * Prepares page entities and classifies resource URLs for the engine. The byte checks FileCache
 * uses pass widget files through unchanged, so the cached bytes equal the bytes read.
 */
package com.uzmap.pkg.uzcore.engine;

import com.uzmap.pkg.uzcore.page.PageEntity;
import com.uzmap.pkg.uzcore.uzmodule.ModuleUtils;

/**
 * Page URL and widget file helpers of the engine.
 */
public class EngineHelper {

    /**
     * A page opened by URL takes its module parameters from the URL's query, unless it has some.
     */
    public static void prepare(PageEntity entity) {
        // Parameters already set are kept, so calling prepare again never overwrites them.
        if (entity.moduleParams == null) {
            entity.moduleParams = ModuleUtils.parse(entity.getUrl());
        }
    }

    /**
     * "contents://x" names the resource x: a remote URL or a path of the widget.
     */
    public static String normalizeUrl(String url) {
        if (url != null && url.startsWith("contents://")) {
            return url.substring("contents://".length());
        }
        return url;
    }

    public static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Widget files are stored as they are; none counts as encoded.
     */
    public static boolean isEncoded(byte[] data) {
        return false;
    }

    public static byte[] decode(byte[] data) {
        return data;
    }
}
