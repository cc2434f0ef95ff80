package com.dorrobex.image.view;

import static com.dorrobex.EnginePage.awaitLog;
import static com.dorrobex.EnginePage.idle;
import static com.dorrobex.EnginePage.logged;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.dorrobex.EnginePage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * The image element on a screen of density 2, where a 30 x 20 pixel picture is 15 x 10 in the
 * page's units.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ImageComponentTest {

    /** Creates an image element with src; its load and error events are logged with its name. */
    private static final String SCRIPT = "function image(name, src, attrs) {"
            + "  attrs = attrs || {}; attrs.src = src;"
            + "  var id = engine.createElement('image', attrs);"
            + "  engine.appendChild(engine.root, id);"
            + "  listen(name, id);"
            + "  return id;"
            + "}"
            + "function listen(name, id) {"
            + "  ['load', 'error'].forEach(function (type) {"
            + "    engine.on(id, type, function (e) { console.log(name + ' ' + type + ' ' + e.detail.width + 'x' + e.detail.height); });"
            + "  });"
            + "}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private File picture() throws Exception {
        File file = new File(folder.getRoot(), "pic.png");
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file;
    }

    @Test
    public void anImageFiresLoadWithItsSizeAndErrorWhenItIsMissing() throws Exception {
        picture();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder.getRoot(), exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String http = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        new EnginePage(folder.getRoot(), SCRIPT
                + "image('remote', '" + http + "pic.png');"
                + "image('remote-missing', '" + http + "gone.png');"
                + "image('local', 'pic.png', {mode: 'aspectFit', policy: 'no_cache'});"
                + "image('local-missing', 'gone.png');");

        awaitLog("remote load 15x10");
        awaitLog("remote-missing error 0x0");
        awaitLog("local load 15x10");
        awaitLog("local-missing error 0x0");
    }

    @Test
    public void aLoadThatEndedBeforeTheListenerIsSentWhenItIsSet() throws Exception {
        picture();
        EnginePage page = new EnginePage(folder.getRoot(), SCRIPT
                + "var late = engine.createElement('image', {src: 'pic.png', mode: 'none'});"
                + "engine.appendChild(engine.root, late);");
        ImageView image = page.child(0);
        long end = System.nanoTime() + 5_000_000_000L;
        while (image.getDrawable() == null && System.nanoTime() < end) {
            Thread.sleep(20);
            idle();
        }

        page.run("listen('late', late); console.log('mode ' + engine.getAttribute(late, 'mode'));");
        assertTrue(logged("late load 15x10"));
        assertTrue(logged("mode none"));
    }
}
