/*
 * Starts a JDK HttpServer on a free loopback port that counts every request and returns one PNG
 * from the res folder for paths ending in .png, or an empty 404 otherwise. url() builds addresses
 * for it; close() stops it, so use it in try-with-resources.
 */
package com.cymeza.notificationscommon;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

/** Serves notification pictures on 127.0.0.1, for runs and tests: any *.png path is a picture. */
public final class ImageServer implements AutoCloseable {
    private final HttpServer server;
    /**
     * Counted before the path is checked, so 404s count too.
     */
    public final AtomicInteger requests = new AtomicInteger();

    public ImageServer() throws IOException {
        // Read once, relative to the working directory, so the constructor throws IOException when
        // that file is not found there.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/drawable/default_notification_image.png"));
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().endsWith(".png");
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // A length of -1 tells HttpServer there is no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? picture.length : -1);
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(picture);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
