/*
 * A RequestListener whose subclasses also implement onProgress, called with an event type and a
 * JSON payload.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * Also gets the progress of an upload or a download: event 0 while the body moves, with
 * {"progress": percent, "fileSize": bytes}.
 */
public abstract class ProgressListener extends RequestListener {

    public abstract void onProgress(int eventType, JSONObject data);
}
