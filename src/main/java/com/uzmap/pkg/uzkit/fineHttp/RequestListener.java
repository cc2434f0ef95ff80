/*
 * A single abstract callback that APICloudHttpClient calls once with the Response of each request
 * it runs.
 */
package com.uzmap.pkg.uzkit.fineHttp;

/**
 * Gets the end of a request, on the client's thread.
 */
public abstract class RequestListener {

    public abstract void onResult(Response response);
}
