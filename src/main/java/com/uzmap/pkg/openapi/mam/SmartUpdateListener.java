/*
 * Abstract callbacks for a smart update run: the package list at start, then status with index,
 * total and percent, then the result.
 */
package com.uzmap.pkg.openapi.mam;

import com.uzmap.pkg.openapi.IncPackage;

import java.util.List;

public abstract class SmartUpdateListener {
    public abstract void onStart( List<IncPackage> packages );

    public abstract void onStatusChange( int index, int total, int status, double percent, String message );

    public abstract void onFinish( boolean result, String message );
}
