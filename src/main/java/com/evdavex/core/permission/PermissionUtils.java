/*
 * Checks runtime permissions against this process and, for those still missing, builds a short
 * title and shows a dialog that can ask for them again. Every check goes through isGranted, so all
 * results are for the app's own pid and uid. A caller would typically pass a list to findDenied,
 * turn the result into a title with describe, and hand both to showRationale. The new request's
 * outcome reaches the activity's permission result callback under the same request code.
 */
package com.evdavex.core.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and the rationale shown when permissions stay denied.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * Asks with this process's own pid and uid, so the result describes the running app and not
     * whichever app called in.
     */
    private static boolean isGranted(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the app may read the device identity (phone state). */
    public static boolean isAllowed(Context context) {
        return isGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    /** Whether the app may write to the shared external storage. */
    public static boolean hasStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The permissions of the list that are not granted. */
    public static List<String> findDenied(Activity activity, List<String> permissions) {
        // Keeps the input order and any duplicates; an empty input, or a list with everything
        // granted, gives an empty list.
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /** A title naming the permissions, by their short names. */
    public static String describe(List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Keeps the text after the last dot, so "android.permission.CAMERA" becomes "CAMERA";
            // with no dot, lastIndexOf gives -1 and the whole string is kept.
            sb.append(permission.substring(permission.lastIndexOf('.') + 1));
        }
        return sb.toString();
    }

    /** Explains that the permissions are needed and offers to ask for them again. */
    public static void showRationale(final Activity activity, String title, final int requestCode,
            final List<String> permissions) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage("This feature needs the permissions above.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks again with the same request code, so the activity's existing result
                        // handling sees it; Cancel passes a null listener and only dismisses the
                        // dialog.
                        activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
