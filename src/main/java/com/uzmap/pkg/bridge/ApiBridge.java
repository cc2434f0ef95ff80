/*
 * Lets a script runtime reach the page api through string calls: arguments and answers are plain
 * text, with JSON text wherever a payload is passed.
 */
package com.uzmap.pkg.bridge;

/**
 * The api of a page for a script runtime that is not a WebView (engine pages): the same calls as
 * the page bridge's A, G, require, E and ES, with the same tagged answers.
 */
public interface ApiBridge {

    String getAttribute(int id);

    String execPluginSync(String plugin, String method);

    String execPlugin(String plugin, String method, String json);

    String requireModule(String name);

    String invokeMethod(int id, String json);
}
