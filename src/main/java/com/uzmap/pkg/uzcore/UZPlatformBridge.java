/*
 * A single callback, made after a push listener has been registered.
 */
package com.uzmap.pkg.uzcore;

/**
 * The push platform, told when a page or host adds a push listener.
 */
public interface UZPlatformBridge {

    void onPushListenerAdded();
}
