/*
 * A single entry point that dispatches app API calls by integer code with Attrs arguments.
 */
package com.dorrobex.engine;

/**
 * Runs the app's API methods (open a window, go back, ...) for an engine page, by the API's
 * method code, as the page's `api` object would.
 */
public interface ApiHandler {

    Object call(int code, Attrs args);
}
