/*
 * Static entry points that forward each update operation to the UpdateManager singleton.
 * Callbacks, package lists and server rewriters are passed through unchanged.
 */
package com.uzmap.pkg.openapi.mam;

import com.evdavex.core.mam.UpdateManager;
import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

public final class VersionManager {

    public static final void checkUpdate(UpdateCallback callback, ServerRewriter rewriter) {
        UpdateManager.getInstance().checkUpdate(callback, rewriter);
    }

    public static final void checkSmartUpdate(SmartUpdateCallback callback, ServerRewriter rewriter) {
        UpdateManager.getInstance().checkSmartUpdate(callback, rewriter);
    }

    /**
     * Passes null for both the package list and the rewriter; how those nulls are handled is left
     * to UpdateManager.
     */
    public static final void startSmartUpdate(SmartUpdateListener listener) {
 startSmartUpdate(listener, null, null);
    }

    public static final void resetSmartUpdate(ResetListener listener) {
        UpdateManager.getInstance().resetSmartUpdate(listener);
    }

 public static final void startSmartUpdate(SmartUpdateListener listener, List<IncPackage> packageList, ServerRewriter rewriter) {
        UpdateManager.getInstance().startSmartUpdate(listener, packageList, rewriter);
    }

}
