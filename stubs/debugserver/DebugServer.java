/*
 * Stand-in for the debugging computer's program in Wi-Fi debugging, a host program that is not
 * rebuilt: the WebSocket server that com.uzmap.pkg.wifidebug.WifiConnector connects to
 * (ws://<this machine>:<port>). It prints each message that the app sends (its hello, then its
 * console log) and sends the app each line typed on stdin as a command, such as
 *
 *   {"cmd":"openUrl","url":"http://..."}                     the app opens the URL
 *   {"cmd":"progressStart","name":"sync","timeout":10000}    the app shows a sync's progress
 *   {"cmd":"progressUpdate","data":"index.html","success":1,"fail":0}
 *   {"cmd":"startInfo","data":"..."}                         the app saves startInfo.txt and reboots
 *
 * Start: java -cp target/classes:<Java-WebSocket and slf4j-api jars> debugserver.DebugServer [port]
 */
package debugserver;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class DebugServer extends WebSocketServer {

    public DebugServer(InetSocketAddress address) {
        super(address);
        setReuseAddr(true);
    }

    @Override
    public void onStart() {
        System.out.println("listening on port " + getPort());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("app connected from " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("app: " + message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("app disconnected");
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("error: " + ex);
    }

    public static void main(String[] args) throws Exception {
        DebugServer server = new DebugServer(new InetSocketAddress(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                server.broadcast(line);
            }
        }
        server.stop();
    }
}
