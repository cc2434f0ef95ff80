/*
 * A permission callback for one activity. On denial it counts which of the requested permissions
 * are still denied and, if any are, shows a rationale titled with a description of the list.
 * Granting does nothing.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;

import com.evdavex.core.permission.PermissionListener;
import com.evdavex.core.permission.PermissionUtils;

import java.util.List;

public class PermissionHandler implements PermissionListener {

    private Activity activity;

    PermissionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissionList) {
        int deniedCount = PermissionUtils.findDenied(activity, permissionList)
                .size();
        if (deniedCount > 0) {
            // The title describes the whole requested list, not only the permissions still denied.
            String title = PermissionUtils.describe(permissionList);
            PermissionUtils.showRationale(activity, title, requestCode, permissionList);
        }
    }

    @Override
    public final void onPermissionsGranted(int requestCode, List<String> permissionList) {

    }
}
