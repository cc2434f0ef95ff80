/*
 * Receives a finished request's codes with result and data strings.
 */
package com.uzmap.pkg.uzcore;

public interface ResultCallback {

    public void onResult(int requestCode, int resultCode, String result, String data);

}
