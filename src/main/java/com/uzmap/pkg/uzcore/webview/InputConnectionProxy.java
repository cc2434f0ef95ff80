/*
 * Wraps the web view's input connection so every call passes through; being mutable (true), it
 * lets setTarget swap the target while the IME keeps this one object.
 */
package com.uzmap.pkg.uzcore.webview;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * One input connection object for the IME, pointed at the web view's current connection.
 */
public class InputConnectionProxy extends InputConnectionWrapper {

    public InputConnectionProxy(InputConnection target) {
        super(target, true);
    }
}
