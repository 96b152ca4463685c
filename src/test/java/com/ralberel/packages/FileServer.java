package com.ralberel.packages;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves files on 127.0.0.1 for download tests; a "slow" file is sent in small pieces until
 * released.
 */
public final class FileServer implements AutoCloseable {
    private final HttpServer server;
    public final CountDownLatch release = new CountDownLatch(1);

    public FileServer() throws IOException {
        // Port 0 asks the system for a free port, so url reads the bound port back instead of
        // assuming one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public FileServer serve(String path, int status, byte[] body) {
        server.createContext(path, exchange -> {
            // A length of -1 tells HttpServer there is no body, as for a 404 with new byte[0]; any
            // other length is sent as a fixed Content-Length.
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        return this;
    }

    /** Sends the first KiB, then waits for release before the rest. */
    public FileServer serveSlowly(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // The body must hold at least 1024 bytes. The flush pushes them to the client
                // before the handler blocks, so the client sees a download in progress.
                out.write(body, 0, 1024);
                out.flush();
                release.await();
                out.write(body, 1024, body.length - 1024);
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        return this;
    }

    /** Sends the first cut bytes in a chunk, then drops the connection. */
    public FileServer serveBroken(String path, byte[] body, int cut) {
        server.createContext(path, exchange -> {
            // A length of 0 selects chunked encoding, so the headers do not tell the client how
            // long the body should be.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, cut);
            exchange.getResponseBody().flush();
            throw new IOException("dropped");
        });
        return this;
    }

    public static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                // Entries follow the map's iteration order, and a null value gives an entry with
                // no data.
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                if (entry.getValue() != null) {
                    zip.write(entry.getValue());
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        // The latch is released before stop so no slow handler stays blocked on it.
        release.countDown();
        server.stop(0);
    }
}
