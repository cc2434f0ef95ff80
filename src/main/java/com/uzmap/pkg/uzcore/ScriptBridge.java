package com.uzmap.pkg.uzcore;

/**
 * An object that page web views hold as a JavaScript interface.
 */
public interface ScriptBridge {
}
