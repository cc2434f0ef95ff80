/*
 * Reset callbacks with empty defaults, so subclasses override only the start, progress, end or
 * error hooks they need.
 */
package com.uzmap.pkg.openapi.mam;

public abstract class ResetListener {
    public void onStart( long totalsize ) {
    }

    public void onProgress( double progress ) {
    }

    public void onEnd( boolean success, String msg ) {
    }

    public void onError( String msg ) {
    }
}
