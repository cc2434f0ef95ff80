/*
 * Callback for the outcome of an activity started on a page's behalf, with the request code the
 * page used, the result code and any returned Intent.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

/**
 * Receives the result of an activity started for a page.
 */
public interface ActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
