/*
 * Stand-in for the app's update server, which can't be had here: the server that
 * com.evdavex.core.mam.UpdateManager asks for a new version and for incremental packages of the
 * widget. It serves the version that it is given and the packages in the folder that it is given:
 *
 *   <folder>/<n>/...  the widget files that package n (1, 2, ...) adds or changes
 *   POST /check       form appId, version, incNo: {"version":"...","packages":[{"incNo":n,"url":"..."}]}
 *                     with each package above incNo; with a key and IV, Base64 of its AES/CBC/PKCS5 text
 *   GET /inc/<n>.zip  package n, zipped
 *   POST /report      the incNo that an app now holds; printed
 *
 * Start: java -cp target/classes updateserver.UpdateServer <folder> <version> [port [key iv]]
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UpdateServer implements HttpHandler {

    private final File folder;
    private final String version;
    private final String key;
    private final String iv;
    private HttpServer server;

    public UpdateServer(File folder, String version, String key, String iv) {
        this.folder = folder;
        this.version = version;
        this.key = key;
        this.iv = iv;
    }

    /**
     * Listens on 127.0.0.1 (port 0: any free port) and gives the port.
     */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/check")) {
                Map<String, String> form = form(exchange);
                String answer = check(Integer.parseInt(form.getOrDefault("incNo", "0")),
                        "http://" + exchange.getRequestHeaders().getFirst("Host"));
                send(exchange, 200, key != null ? encrypt(answer) : answer.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/report")) {
                System.out.println("report: " + form(exchange));
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/inc/\\d+\\.zip") && new File(folder, number(path)).isDirectory()) {
                send(exchange, 200, zip(new File(folder, number(path))));
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String number(String path) {
        return path.substring("/inc/".length(), path.length() - ".zip".length());
    }

    private String check(int incNo, String base) {
        List<Integer> numbers = new ArrayList<Integer>();
        File[] dirs = folder.listFiles();
        for (File dir : dirs != null ? dirs : new File[0]) {
            if (dir.isDirectory() && dir.getName().matches("\\d+") && Integer.parseInt(dir.getName()) > incNo) {
                numbers.add(Integer.parseInt(dir.getName()));
            }
        }
        Collections.sort(numbers);
        StringBuilder packages = new StringBuilder();
        for (int n : numbers) {
            packages.append(packages.length() > 0 ? "," : "").append("{\"incNo\":").append(n)
                    .append(",\"url\":\"").append(base).append("/inc/").append(n).append(".zip\"}");
        }
        return "{\"version\":\"" + version + "\",\"packages\":[" + packages + "]}";
    }

    private byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] data = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encode(data);
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        addFiles(zip, dir, "");
        zip.close();
        return bytes.toByteArray();
    }

    private static void addFiles(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        for (File file : files != null ? files : new File[0]) {
            if (file.isDirectory()) {
                addFiles(zip, file, prefix + file.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: UpdateServer <folder> <version> [port [key iv]]");
            System.exit(2);
        }
        UpdateServer server = new UpdateServer(new File(args[0]), args[1], args.length > 4 ? args[3] : null,
                args.length > 4 ? args[4] : null);
        int port = server.start(args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("update server: http://127.0.0.1:" + port + "/check");
    }
}
