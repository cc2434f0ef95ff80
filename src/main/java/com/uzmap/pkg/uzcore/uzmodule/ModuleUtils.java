/*
 * Reads the query parameters of a page URL into an ordered map through Android's Uri parser, and
 * gives null when there are none.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The module parameters that a page URL carries in its query.
 */
public class ModuleUtils {

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Null when the URL has no query parameters.
     */
    public static ModuleUtils parse(String url) {
        // A URL without "?" is rejected before any parsing.
        if (url == null || url.indexOf('?') < 0) {
            return null;
        }
        Uri uri = Uri.parse(url);
        ModuleUtils utils = new ModuleUtils();
        for (String name : uri.getQueryParameterNames()) {
            // Values come back decoded, and a repeated name keeps only its first value:
            // "a.html?x=1&x=2&y" gives x "1" and y "".
            utils.params.put(name, uri.getQueryParameter(name));
        }
        // A URL that ends in a bare "?" has no names, so it also gives null.
        return utils.params.isEmpty() ? null : utils;
    }
}
