/*
 * Loads image elements from a local HTTP server and from file URLs, and checks the load and error
 * events the page logs. SCRIPT defines two page helpers. image() creates and appends an element,
 * and listen() logs "<name> <event> <width>x<height>", which page.await matches by prefix. The
 * setup writes one 30 x 20 PNG into a temporary folder that both the server and the file URLs
 * read. If a test starts a server, it is stopped afterwards.
 */
package com.dorrobex.image.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.dorrobex.EnginePage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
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
    private String dir;

    @Before
    public void writePicture() throws Exception {
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB), "png", folder.newFile("pic.png"));
        // The trailing slash lets file names be appended directly.
        dir = "file://" + folder.getRoot().getAbsolutePath() + "/";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void anImageFiresLoadWithItsSizeAndErrorWhenItIsMissing() throws Exception {
        // Port 0 takes a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under the temporary folder, so /pic.png is the written
            // picture and /gone.png does not exist.
            File file = new File(folder.getRoot(), exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that no body follows, as the 404 for a missing file
            // needs; an existing but empty file would also get -1.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String http = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

        EnginePage page = new EnginePage();
        page.run(SCRIPT
                + "image('remote', '" + http + "pic.png');"
                + "image('remote-missing', '" + http + "gone.png');"
                + "image('local', '" + dir + "pic.png', {mode: 'aspectFit', policy: 'no_cache'});"
                + "image('local-missing', '" + dir + "gone.png', {errorImage: '" + dir + "pic.png'});");

        // The 30 x 20 pixels at density 2 give 15 x 10, while failed loads report 0x0.
        assertEquals("15x10", page.await("remote load "));
        assertEquals("0x0", page.await("remote-missing error "));
        assertEquals("15x10", page.await("local load "));
        assertEquals("0x0", page.await("local-missing error "));
        // the missing one shows its error image instead
        ImageWidget missing = page.lastElement();
        // Waits up to 50 rounds, moving both page time and real time on, until the error image is
        // set on the view.
        for (int i = 0; i < 50 && missing.getDrawable() == null; i++) {
            page.idle(20);
            Thread.sleep(10);
        }
        assertNotNull(missing.getDrawable());
    }

    @Test
    public void aLoadThatEndedBeforeTheListenerIsSentWhenItIsSet() throws Exception {
        EnginePage page = new EnginePage();
        page.run(SCRIPT
                + "var late = engine.createElement('image', {src: '" + dir + "pic.png', mode: 'none'});"
                + "engine.appendChild(engine.root, late);");
        ImageView image = page.lastElement();
        // Polls up to 500 times, about 5 s, until the picture shows, so the load has ended before
        // any listener exists.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            page.idle(0);
        }

        // a template value not bound yet leaves the picture as it is
        page.run("listen('late', late); engine.setAttributes(late, {src: '{{item.src}}'});"
                + "console.log('mode ' + engine.getAttribute(late, 'mode') + ', src ' + engine.getAttribute(late, 'src'));");
        // The load that ended earlier is still sent once the listener is added.
        assertEquals("15x10", page.await("late load "));
        // Neither the unbound template src nor the setAttributes call changed mode or src.
        assertEquals("none, src " + dir + "pic.png", page.await("mode "));
    }
}
