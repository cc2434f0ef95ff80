/*
 * Implemented by callers of BaseChromeClient.requestPermission, which answers it with the origin
 * and whether every permission was held.
 */
package com.uzmap.pkg.uzcore.web;

import android.net.Uri;

/**
 * Answers a page's request for device permissions.
 */
public interface PermissionCallback {

    void onPermissionResult(Uri origin, boolean granted, boolean forever);
}
