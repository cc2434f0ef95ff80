/*
 * Base for smart update answers: subclasses must handle results, while errors are dropped unless
 * onError is overridden.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

/**
 * The answer of a smart update check; it comes on the main thread.
 */
public abstract class SmartUpdateCallback {

    /**
     * packages are the incremental packages that the app has not applied yet, oldest first.
     */
    public abstract void onResult(boolean hasUpdate, List<IncPackage> packages);

    public void onError(String msg) {
    }
}
