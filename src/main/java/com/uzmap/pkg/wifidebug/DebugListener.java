/*
 * Callbacks that WifiConnector makes on the main thread: onConnectionChanged for each change of
 * the connection, the rest for the computer's commands, with missing fields as "" or 0.
 */
package com.uzmap.pkg.wifidebug;

/**
 * What the Wi-Fi debugging connection reports: its state (1 connected, 0 not) with the address,
 * and the debugging computer's commands.
 */
public interface DebugListener {

    void onConnectionChanged(int state, String ip, String port);

    void onOpenUrl(String url);

    void onProgressStart(String name, int timeout);

    void onStartInfoReceived(String data);

    void onProgressUpdate(String data, int success, int fail);
}
