package com.uzmap.pkg.uzsocket.api;

/**
 * Receives push messages.
 */
public interface UPnsListener {
}
