/*
 * Collects string entries in a JsObject and delivers them, or any other value, to the callback the
 * script supplied.
 */
package com.dorrobex.core.bridge;

import com.dorrobex.engine.common.Callback;

/**
 * The handle of one method call from the page script. A component answers later through it: the
 * callback the page passed with the call gets the result.
 */
public class JsParams {

    private final Callback callback;
    private final JsObject result = new JsObject();

    public JsParams(Callback callback) {
        this.callback = callback;
    }

    /**
     * Adds an entry to the result that {@link #success()} sends.
     */
    public void put(String key, String value) {
        result.put(key, value);
    }

    public void success() {
        // Sends the same map each time, so entries put after one success are included in the next.
        success(result);
    }

    public void success(Object value) {
        // A call made without a callback drops the result. Each call to success invokes the
        // callback again.
        if (callback != null) {
            callback.call(value);
        }
    }
}
