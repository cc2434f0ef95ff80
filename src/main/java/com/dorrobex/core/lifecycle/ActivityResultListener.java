/*
 * Receives the page's move to the front and away from it as request codes, each with an Intent.
 */
package com.dorrobex.core.lifecycle;

import android.content.Intent;

/**
 * Told of the page's lifecycle through its module context: request code 1 when the page comes to
 * the front, 2 when it leaves it.
 */
public interface ActivityResultListener {

    void onResult(int requestCode, Intent data);
}
