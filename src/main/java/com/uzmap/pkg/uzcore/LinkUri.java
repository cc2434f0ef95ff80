/*
 * Wraps a link string in an android Uri and keeps the Uri's string form as the url, so every
 * path-type check goes to PathUtils with that same string. Parsing never throws: an empty or
 * unparsable link yields an instance whose uri and url are both null. Access checks consult the
 * AccessControl held by the AppConfig singleton.
 */
package com.uzmap.pkg.uzcore;

import android.net.Uri;

import com.evdavex.common.util.StringUtil;

/**
 * 解析链接得到的Uri模型。
 */
public final class LinkUri {

    private Uri uri;

    private String url;

    private LinkUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * Both the empty case and a parse that throws leave uri null. The direct constructor call does
     * not set url, and of(null) sets it to null, so getUrl() returns null either way and the is*
     * checks receive null.
     */
    public static LinkUri parse(String link) {
        if (StringUtil.isEmpty(link)) {
            return new LinkUri(null);
        }

        Uri u = null;

        try {
            u = Uri.parse(link);
        } catch (Exception e) {
            // do nothing
        }

        return of(u);
    }

    public static LinkUri of(Uri uri) {
        LinkUri lUri = new LinkUri(uri);
        lUri.url = uri != null ? uri.toString() : null;
        return lUri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return uri != null ? uri.getPath() : "";
    }

    public String getName() {
        return PathUtils.getFileName(getPath());
    }

    public String getSchemeSpecificPart() {
        String ssp = uri != null ? uri.getSchemeSpecificPart() : "";
        String fragment = uri != null ? uri.getFragment() : null;
        return ssp.replaceFirst("//", "") + (fragment != null ? "#" + fragment : "");
    }

    public boolean canAccess() {
        return checkAccess(getUrl());
    }

    public boolean isAsset() {
        return PathUtils.isAssetPath(getUrl());
    }

    public boolean isHttp() {
        return PathUtils.isHttpUrl(getUrl());
    }

    public boolean isRelative() {
        return PathUtils.isRelativePath(getUrl());
    }

    public boolean isHtml() {
        return PathUtils.isHtmlFile(getUrl());
    }

    public boolean isImage() {
        return PathUtils.isImageFile(getUrl());
    }

    public boolean isAudio() {
        return PathUtils.isAudioFile(getUrl());
    }

    public boolean isVideo() {
        return PathUtils.isVideoFile(getUrl());
    }

    public boolean isScript() {
        return PathUtils.isScriptFile(getUrl());
    }

    public boolean isLocalFile() {
        return PathUtils.isLocalFilePath(getUrl());
    }

    public boolean isRoot() {
        return PathUtils.isRootPath(getUrl());
    }

    public static boolean checkAccess(String link) {
        // An empty link is refused without consulting AccessControl.
        if (StringUtil.isEmpty(link)) {
            return false;
        }

        return AppConfig.getInstance().getAccessControl().isAllowed(link);
    }

    public static boolean isAppPath(String link) {
        return PathUtils.isAppPath(link);
    }

    public static boolean isSchemeUrl(String link) {
        return PathUtils.isSchemeUrl(link);
    }

    @Override
    public String toString() {
        // Without a url, this falls back to Object's default string rather than returning null.
        return url != null ? url : super.toString();
    }
}
