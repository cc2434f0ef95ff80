/*
 * Base for version check answers: onResult is required, and the default onError ignores the
 * message.
 */
package com.uzmap.pkg.openapi.mam;

/**
 * The answer of a version check; it comes on the main thread.
 */
public abstract class UpdateCallback {

    /**
     * hasUpdate is true when the server's version is newer than the app's; version is the
     * server's.
     */
    public abstract void onResult(boolean hasUpdate, String version);

    public void onError(String msg) {
    }
}
