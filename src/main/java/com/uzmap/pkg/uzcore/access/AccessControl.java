/*
 * Decides whether a page URL may use the api. isUnrestricted and isLocalOnly read the access
 * array, as null or of zero length. isAllowed lets any URL that PathUtils.isHttpUrl rejects
 * through and leaves http URLs to the AccessList.
 */
package com.uzmap.pkg.uzcore.access;

import com.uzmap.pkg.uzcore.PathUtils;
import com.uzmap.pkg.uzcore.widget.bar.AccessList;

import org.json.JSONArray;

/**
 * Which pages may call the api, from the widget's "access" list of remote URL prefixes: without
 * the list every page may, with an empty list only local pages, else local pages and the remote
 * pages the list names ("*" names all).
 */
public class AccessControl {

    private final JSONArray access;
    private final AccessList remote = new AccessList();

    public AccessControl(JSONArray access) {
        this.access = access;
        remote.init(null);
    }

    public boolean isUnrestricted() {
        return access == null;
    }

    public boolean isLocalOnly() {
        return access != null && access.length() == 0;
    }

    public boolean isAllowed(String url) {
        return !PathUtils.isHttpUrl(url) || remote.isAllowed(url);
    }
}
