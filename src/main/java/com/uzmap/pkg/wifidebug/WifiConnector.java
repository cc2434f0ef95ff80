/*
 * The connection lives in one client field guarded by the instance lock. Each Client checks that
 * it is still that field before acting, so callbacks from a replaced or closed socket are dropped.
 * start builds and connects a new client, and disconnect clears the field before closing so the
 * closed client's onClose reports nothing. Events reach the listener through report and dispatch,
 * which post to the main thread.
 */
package com.uzmap.pkg.wifidebug;

import android.content.Context;

import com.evdavex.common.util.StringUtil;
import com.evdavex.core.MainHandler;
import com.uzmap.pkg.uzcore.external.JsonParams;

import java.net.URI;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's end of Wi-Fi debugging: a WebSocket connection to the debugging computer at the
 * address that DebugAddressStore holds ("ws://ip:port"). Once connected the app says who it is:
 * {"cmd":"hello","appId":..,"version":..,"loader":..}; its messages are
 * {"cmd":"message","type":..,"id":..,"method":..}. The computer's commands are JSON objects:
 * {"cmd":"openUrl","url":..}, {"cmd":"progressStart","name":..,"timeout":ms},
 * {"cmd":"progressUpdate","data":..,"success":n,"fail":n} and {"cmd":"startInfo","data":..}.
 * The DebugListener hears them, and each change of the connection, on the main thread. A
 * connection that the app closes itself reports nothing.
 */
public class WifiConnector {

    /**
     * One per process, holding the application context so that no activity passed in is kept.
     */
    private static WifiConnector instance;

    private final Context context;
    private DebugListener listener;
    /**
     * Empty until configure, and read when a socket opens, so configure should run before start.
     */
    private JSONObject hello = new JSONObject();
    private Client client;

    private WifiConnector(Context context) {
        this.context = context;
    }

    public static synchronized WifiConnector getInstance(Context context) {
        if (instance == null) {
            instance = new WifiConnector(context.getApplicationContext());
        }
        return instance;
    }

    public void setDebugListener(DebugListener listener) {
        this.listener = listener;
    }

    public void configure(boolean loader, String appId, String version) {
        hello = new JsonParams().put("cmd", "hello").put("appId", appId).put("version", version)
                .put("loader", loader).toJson();
    }

    /**
     * Connects to the stored address, unless connected already.
     */
    public synchronized void start() {
        String address = DebugAddressStore.getInstance(context).getTcpAddress();
        // An open connection is left as it is; only a missing, connecting or closed one is
        // replaced.
        if (StringUtil.isEmpty(address) || isConnected()) {
            return;
        }
        // Drops a client that is still connecting or already closed before a new one takes its
        // place.
        disconnect();
        try {
            client = new Client(URI.create(address));
        } catch (IllegalArgumentException e) {
            // A malformed address reports state 0, with the whole address as ip and an empty port.
            report(0, address, "");
            return;
        }
        // connect returns at once; the socket opens on its own thread, and onOpen follows.
        client.connect();
    }

    public synchronized void reconnect() {
        disconnect();
        start();
    }

    public synchronized void disconnect() {
        Client old = client;
        // Cleared before closing, so the old client's onClose sees it is no longer current and
        // stays silent.
        client = null;
        if (old != null) {
            old.close();
        }
    }

    public synchronized boolean isConnected() {
        return client != null && client.isOpen();
    }

    public synchronized void send(int type, String id, String method) {
        // A message sent while disconnected is dropped without notice.
        if (isConnected()) {
            client.send(new JsonParams().put("cmd", "message").put("type", type).put("id", id)
                    .put("method", method).toJson().toString());
        }
    }

    private void report(final int state, final String ip, final String port) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                // listener is read when the runnable runs, so a listener set later still hears
                // events posted before it.
                if (listener != null) {
                    listener.onConnectionChanged(state, ip, port);
                }
            }
        });
    }

    private void dispatch(final JSONObject command) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Unknown commands are ignored, and missing fields arrive as "" or 0.
                String cmd = command.optString("cmd");
                if ("openUrl".equals(cmd)) {
                    listener.onOpenUrl(command.optString("url"));
                } else if ("progressStart".equals(cmd)) {
                    listener.onProgressStart(command.optString("name"), command.optInt("timeout"));
                } else if ("progressUpdate".equals(cmd)) {
                    listener.onProgressUpdate(command.optString("data"), command.optInt("success"), command.optInt("fail"));
                } else if ("startInfo".equals(cmd)) {
                    listener.onStartInfoReceived(command.optString("data"));
                }
            }
        });
    }

    private class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        private boolean isCurrent() {
            synchronized (WifiConnector.this) {
                // Compared under the same lock that start and disconnect hold while they replace
                // the field.
                return client == this;
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (isCurrent()) {
                // This is the socket's own send(String), not WifiConnector's send.
                send(hello.toString());
                // getPort is -1 when the address has no port.
                report(1, getURI().getHost(), String.valueOf(getURI().getPort()));
            }
        }

        @Override
        public void onMessage(String message) {
            if (!isCurrent()) {
                return;
            }
            try {
                dispatch(new JSONObject(message));
            } catch (JSONException e) {
                // not a command
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (WifiConnector.this) {
                // Only the current client clears the field and reports, so a remote close of an
                // old socket is also silent.
                if (client != this) {
                    return;
                }
                client = null;
            }
            // Reported outside the lock, as a post to the main thread.
            report(0, getURI().getHost(), String.valueOf(getURI().getPort()));
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows
        }
    }
}
