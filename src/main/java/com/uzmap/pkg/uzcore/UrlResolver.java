/*
 * String-only helpers for page URL paths; neither of them checks that a file exists.
 */
package com.uzmap.pkg.uzcore;

/**
 * Page URL paths: "." and ".." segments resolved, and the part below the widget folder.
 */
public class UrlResolver {

    public static String normalizePath(String url) {
        if (url == null || (url.indexOf("/./") < 0 && url.indexOf("/../") < 0)) {
            return url;
        }
        int start = url.indexOf("://");
        start = start < 0 ? 0 : url.indexOf('/', start + 3);
        if (start < 0) {
            return url;
        }
        String[] parts = url.substring(start).split("/", -1);
        java.util.LinkedList<String> out = new java.util.LinkedList<String>();
        for (String part : parts) {
            if (".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                // After a leading slash, the first kept element is the empty segment in front of
                // it, so ".." never climbs above the root: "/a/../../b" gives "/b".
                if (out.size() > 1) {
                    out.removeLast();
                }
                continue;
            }
            out.add(part);
        }
        StringBuilder sb = new StringBuilder(url.substring(0, start));
        for (int i = 0; i < out.size(); i++) {
            sb.append(i > 0 ? "/" : "").append(out.get(i));
        }
        return sb.toString();
    }

    /**
     * "file:///android_asset/widget/html/a.html" gives "html/a.html".
     */
    public static String getRelativePart(String url) {
        int loc = url.indexOf("widget/");
        return loc >= 0 ? url.substring(loc + "widget/".length()) : url.substring(url.lastIndexOf('/') + 1);
    }
}
