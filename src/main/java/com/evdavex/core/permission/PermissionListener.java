/*
 * Callback pair for a permission request, telling which requested permissions were granted and
 * which were denied.
 */
package com.evdavex.core.permission;

import java.util.List;

/**
 * Receives the outcome of a runtime permission request.
 */
public interface PermissionListener {

    void onPermissionsDenied(int requestCode, List<String> permissionList);

    void onPermissionsGranted(int requestCode, List<String> permissionList);
}
