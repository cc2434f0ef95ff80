/*
 * Fans one system broadcast out to every event listener currently registered with AppConfig: a
 * connectivity change becomes an availability flag and a network type, while completed downloads
 * and home-key closes of system dialogs are passed on with their intent. Other actions reach no
 * listener.
 */
package com.uzmap.pkg.uzapp;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.uzmap.pkg.uzcore.AppConfig;
import com.uzmap.pkg.uzcore.WebViewEventListener;

/**
 * Turns system broadcasts into the WebViewEventListener calls of the listeners AppConfig holds.
 */
public class ReceiverDispatcher {

    private static ReceiverDispatcher instance;

    public static synchronized ReceiverDispatcher getInstance() {
        if (instance == null) {
            instance = new ReceiverDispatcher();
        }
        return instance;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        for (WebViewEventListener listener : AppConfig.get().getEventListeners()) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetworkInfo info = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean available = info != null && info.isConnected();
                // A connected network reports its type name in lower case, such as wifi or mobile;
                // no active network, or one that is not connected, reports none.
                listener.onNetworkChanged(available, available ? info.getTypeName().toLowerCase() : "none");
            } else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                listener.onDownloadComplete(intent);
            } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                    && "homekey".equals(intent.getStringExtra("reason"))) {
                // System dialogs close for several reasons; only the homekey reason counts as a
                // home press.
                listener.onHomeKeyPress(intent);
            }
        }
    }
}
