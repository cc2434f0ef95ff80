/*
 * Holds one incremental package's number and download URL, both fixed once constructed.
 */
package com.uzmap.pkg.openapi;

/**
 * An incremental package of the widget: a zip of the files that it changes, numbered in the
 * order the server made them.
 */
public class IncPackage {

    public final int incNo;
    public final String url;

    public IncPackage(int incNo, String url) {
        this.incNo = incNo;
        this.url = url;
    }
}
