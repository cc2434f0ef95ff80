/*
 * Carries the one UpdateCallback that an update check reports to. The callback is fixed when the
 * object is built, and getCallback returns that same instance every time.
 */
package com.evdavex.update;

import android.app.Activity;

import com.evdavex.update.patch.PatchInfo;

/**
 * How an update check runs for its host, and where it reports.
 */
public class UpdateConfig {

    private final UpdateCallback callback;

    public UpdateConfig(UpdateCallback callback) {
        this.callback = callback;
    }

    public UpdateCallback getCallback() {
        return callback;
    }

    public interface UpdateCallback {

        boolean requestRebootApp();

        boolean requestFinishApp(boolean isAfterUpdate);

        Activity getActivity();

        boolean isFromNativeSDK();

        /**
         * Receives the outcome flag and the PatchInfo for the update.
         */
        void onSmartUpdateFinish(boolean status, PatchInfo patchInfo);
    }
}
