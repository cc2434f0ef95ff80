package com.uzmap.pkg.openapi;

import com.uzmap.pkg.uzsocket.api.UPnsListener;

/**
 * The host's receiver of push messages.
 */
public abstract class PushListener implements UPnsListener {
}
