/*
 * Keeps one connectivity receiver registered between start and stop, through a lazily created
 * singleton; a non-null receiver field marks the started state.
 */
package com.uzmap.pkg.uzcore.widget.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.uzmap.pkg.uzapp.UPExtraBridge;

/**
 * Listens for network changes while started; UPExtraBridge hands them on to the registered
 * WebViewEventListeners.
 */
public class ConnectivityMonitor {

    private static ConnectivityMonitor instance;

    private Context context;
    private UPExtraBridge receiver;

    public static synchronized ConnectivityMonitor getInstance() {
        if (instance == null) {
            instance = new ConnectivityMonitor();
        }
        return instance;
    }

    public synchronized void start(Context ctx) {
        // Repeated starts do nothing until stop runs, and a null context is ignored.
        if (receiver != null || ctx == null) {
            return;
        }
        // The application context outlives any single component; the given context is the fallback
        // when it is null.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        receiver = new UPExtraBridge();
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public synchronized void stop() {
        if (receiver == null) {
            return;
        }
        context.unregisterReceiver(receiver);
        // Clearing the field lets a later start register a new receiver.
        receiver = null;
    }
}
