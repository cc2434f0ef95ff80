/*
 * Hands out the one-line script that puts the page's api object on the script runtime's global
 * object.
 */
package com.evdavex.common.script;

/**
 * Publishes the api object that the earlier parts built, on the page or on the script runtime's
 * global.
 */
public final class PageScripts {

    private PageScripts() {
    }

    /**
     * callbackName is the page's callback table, which the core part already installed.
     */
    public static String build(String callbackName) {
        // Gives exactly the script that boot returns.
        return boot();
    }

    public static String boot() {
        return "global.api=api;";
    }
}
