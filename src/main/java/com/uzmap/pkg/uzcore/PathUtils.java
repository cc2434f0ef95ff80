/*
 * Pure string tests and rewrites on paths and URLs; the only outside reading is the external
 * storage root. resolve maps widget paths onto the asset tree. The predicates sort a path by
 * scheme, location or extension, and the extension tests all go through extension, which drops any
 * query or fragment first. Null is accepted everywhere and gives false, null or "" rather than an
 * exception.
 */
package com.uzmap.pkg.uzcore;

import android.os.Environment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Classifies and resolves the paths and URLs that pages use. Widget files are assets under
 * "file:///android_asset/widget/"; a relative path or a "contents:" URL names a widget file.
 */
public final class PathUtils {

    public static final String ASSET_PREFIX = "file:///android_asset/";

    private static final String WIDGET_ROOT = ASSET_PREFIX + "widget/";
    private static final String FILE_SCHEME = "file://";
    private static final String CONTENTS_SCHEME = "contents:";

    /**
     * These lists are compared with the lower-cased result of extension, so every entry must be
     * lower case.
     */
    private static final List<String> HTML = Arrays.asList("html", "htm");
    private static final List<String> IMAGE = Arrays.asList("png", "jpg", "jpeg", "gif", "bmp", "webp");
    private static final List<String> AUDIO = Arrays.asList("mp3", "wav", "aac", "amr", "ogg", "m4a", "flac");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "webm", "mkv", "avi", "mov", "m3u8");
    private static final List<String> SCRIPT = Arrays.asList("js");

    private PathUtils() {
    }

    /**
     * A widget-relative path or a "contents:" URL becomes the widget file's asset URL; any other
     * path or URL is returned as given.
     */
    public static String resolve(String path) {
        if (path == null) {
            return null;
        }
        String p = path;
        if (p.startsWith(CONTENTS_SCHEME)) {
            p = p.substring(CONTENTS_SCHEME.length());
            while (p.startsWith("/")) {
                p = p.substring(1);
            }
        } else if (!isRelativePath(p)) {
            return path;
        }
        // Only one leading "./" is dropped; "../" segments are passed through as they are.
        if (p.startsWith("./")) {
            p = p.substring(2);
        }
        return WIDGET_ROOT + p;
    }

    /** The path of a "file://" URL; other values are returned as given. */
    public static String toFilePath(String url) {
        if (url != null && url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        return url;
    }

    /** The last path segment, or "" for null. */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        // With no slash, lastIndexOf gives -1 and the whole string is returned; a path ending in
        // "/" gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static boolean isAssetPath(String path) {
        return path != null && path.startsWith(ASSET_PREFIX);
    }

    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        String s = url.toLowerCase(Locale.US);
        return s.startsWith("http://") || s.startsWith("https://");
    }

    /** A "file://" URL, assets included. */
    public static boolean isLocalFilePath(String path) {
        return path != null && path.startsWith(FILE_SCHEME);
    }

    /** A non-empty path with no scheme that does not start at the root. */
    public static boolean isRelativePath(String path) {
        // An empty string is not relative, so resolve("") returns it unchanged.
        return path != null && !path.isEmpty() && !path.startsWith("/") && scheme(path) == null;
    }

    /** A path that starts at the file system root. */
    public static boolean isRootPath(String path) {
        return path != null && path.startsWith("/");
    }

    /** A path inside the app's own files: its assets or its private storage. */
    public static boolean isAppPath(String path) {
        return isAssetPath(path) || isPrivatePath(path);
    }

    /** A URL with a scheme that opens elsewhere, such as "tel:" or "mailto:". */
    public static boolean isSchemeUrl(String url) {
        String scheme = scheme(url);
        // Any other valid scheme counts, such as "tel", "mailto" or "javascript"; "contents" is
        // left out because resolve treats it as a widget URL.
        return scheme != null && !scheme.equals("http") && !scheme.equals("https")
                && !scheme.equals("file") && !scheme.equals("contents");
    }

    /** A path in the app's private storage under /data. */
    public static boolean isPrivatePath(String path) {
        return path != null && toFilePath(path).startsWith("/data/");
    }

    /** A path on the external storage. */
    public static boolean isExternalPath(String path) {
        if (path == null) {
            return false;
        }
        String p = toFilePath(path);
        // The external root is read from Environment on each call; the two fixed prefixes also
        // catch paths under /sdcard/ and /storage/ when that root differs.
        return p.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
                || p.startsWith("/sdcard/") || p.startsWith("/storage/");
    }

    public static boolean isHtmlFile(String path) {
        return HTML.contains(extension(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extension(path));
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extension(path));
    }

    public static boolean isScriptFile(String path) {
        return SCRIPT.contains(extension(path));
    }

    /** The lower-case file extension, without query or fragment, or "". */
    static String extension(String path) {
        if (path == null) {
            return "";
        }
        int end = path.length();
        int q = path.indexOf('?');
        if (q >= 0) {
            end = q;
        }
        // A '#' ends the path only when it comes before any '?', so both "a.mp4?x=1#y" and
        // "a.mp4#y?x" are cut at whichever of the two comes first.
        int h = path.indexOf('#');
        if (h >= 0 && h < end) {
            end = h;
        }
        String p = path.substring(0, end);
        int dot = p.lastIndexOf('.');
        // A dot in a folder name does not count: "dir.v2/file" gives "", while "a.tar.gz" gives
        // "gz".
        if (dot < 0 || dot < p.lastIndexOf('/')) {
            return "";
        }
        return p.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The lower-case scheme of a URL, or null when it has none. */
    private static String scheme(String url) {
        if (url == null) {
            return null;
        }
        int colon = url.indexOf(':');
        // No colon, or a colon at index 0, means no scheme.
        if (colon <= 0) {
            return null;
        }
        for (int i = 0; i < colon; i++) {
            char c = url.charAt(i);
            // The first character must be a letter and later ones may also be digits, '+', '-' or
            // '.', so "C:/x" has scheme "c" while "12:30" and "a b:c" have none.
            boolean ok = Character.isLetter(c) || (i > 0 && (Character.isDigit(c) || c == '+' || c == '-' || c == '.'));
            if (!ok) {
                return null;
            }
        }
        return url.substring(0, colon).toLowerCase(Locale.US);
    }
}
