/*
 * Lets a caller override the update server settings for a single call. UpdateManager's Server
 * reads the three getters once, when it is built. A non-null url, key or iv replaces the one from
 * config.json, while params and headers come only from here.
 */
package com.evdavex.core.mam;

import java.util.Map;

/**
 * Where the update server is and how to talk to it. Each part may be null; a null part, or a null
 * field in it, leaves the widget's own setting (config.json, "update") in force.
 */
public interface ServerConfig {

    /**
     * The AES key and IV (UTF-8 text, 16/24/32 and 16 bytes) of the server's encrypted answers.
     */
    class Encrypt {
        /**
         * Both strings are turned into bytes as UTF-8 before they are used as the AES key and IV.
         */
        protected String key;
        protected String iv;
    }

    /**
     * Where the numbers of the incremental packages that were applied are reported.
     */
    class IncNoReport {
        protected String url;
        protected Map<String, String> param;
        protected Map<String, String> header;
    }

    /**
     * Where the new version and the incremental packages are asked for.
     */
    class SmartUpdate {
        protected String url;
        protected Map<String, String> smartParam;
        protected Map<String, String> smartHeader;
    }

    Encrypt getEncrypt();

    SmartUpdate getSmartUpdate();

    IncNoReport getIncNoReport();
}
