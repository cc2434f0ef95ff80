/*
 * A plain holder that perform fills in. headers and content stay null when the request failed
 * before they were read, and success() depends only on error, not on statusCode.
 */
package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * The end of a request: the status, headers and body text, or an error. errorCode is 0 for a
 * failed connection or an error status, 1 for a timeout.
 */
public class Response {

    public int statusCode;
    public JSONObject headers;
    public String content;
    public String error;
    /**
     * Read it only when error is set; it stays 0 on success.
     */
    public int errorCode;

    public boolean success() {
        return error == null;
    }
}
