/*
 * Lets callers supply server settings to the update manager by subclassing. The three abstract
 * getters narrow ServerConfig's return types to the nested subclasses, whose final setters and
 * getters expose the inherited fields. A caller creates an SEncrypt, SSmartUpdate and
 * SIncNoReport, fills them, and returns them from these getters. VersionManager then hands the
 * rewriter to UpdateManager, which reads the settings from it.
 */
package com.uzmap.pkg.openapi.mam;

import com.evdavex.core.mam.ServerConfig;

import java.util.Map;

public abstract class ServerRewriter implements ServerConfig {

    /**
     * Wraps the inherited key and iv fields in final accessors, so subclasses cannot change how
     * they are read or written.
     */
    public static class SEncrypt extends ServerConfig.Encrypt {
        public final void setKey( String value ) {
            key = value;
        }

        public final String getKey() {
            return key;
        }

        public final void setIV( String value ) {
            iv = value;
        }

        public final String getIV() {
            return iv;
        }
    }

    public static class SIncNoReport extends ServerConfig.IncNoReport {

        public final void setUrl( String url ) {
            this.url = url;
        }

        public final String getUrl() {
            return url;
        }

        public final void setParam( Map<String, String> param ) {
            this.param = param;
        }

        public final Map<String, String> getParam() {
            return param;
        }


        public final void setHeader( Map<String, String> header ) {
            this.header = header;
        }

        public final Map<String, String> getHeader() {
            return header;
        }

    }

    public static class SSmartUpdate extends ServerConfig.SmartUpdate {

        public final void setUrl( String url ) {
            this.url = url;
        }

        public final String getUrl() {
            return url;
        }

        /**
         * The smart-update parent keeps its parameters in smartParam, not param, so these
         * accessors map the plain names onto the smart-prefixed fields; the header pair does the
         * same with smartHeader.
         */
        public final void setParam( Map<String, String> param ) {
            this.smartParam = param;
        }

        public final Map<String, String> getParam() {
            return smartParam;
        }


        public final void setHeader( Map<String, String> header ) {
            this.smartHeader = header;
        }

        public final Map<String, String> getHeader() {
            return smartHeader;
        }

    }

    /**
     * Covariant overrides: implementations must return the nested subclasses, so callers get the
     * accessors without casting.
     */
    @Override
    public abstract SEncrypt getEncrypt();

    @Override
    public abstract SSmartUpdate getSmartUpdate();

    @Override
    public abstract SIncNoReport getIncNoReport();

}
