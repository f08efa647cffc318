package com.dalsavel.tsm.pds.stub;

import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

/**
 * Stand-in of the program's servers: one HTTP server on 127.0.0.1 and a free port. Each module's
 * stand-in registers its handler under the paths it serves ({@link #route}); {@link #start} points
 * the server setting ({@link ServerSetting}) at it.
 */
public final class StubServer {
    private final HttpServer server;

    private StubServer(HttpServer server) {
        this.server = server;
    }

    public static StubServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        StubServer stub = new StubServer(server);
        System.setProperty(ServerSetting.PROPERTY, stub.base());
        return stub;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public StubServer route(String pathPrefix, HttpHandler handler) {
        server.createContext(pathPrefix, handler);
        return this;
    }

    /** Stops the server; the program's URLs point nowhere afterwards (the server is "away"). */
    public void stop() {
        server.stop(0);
    }

    public static String body(HttpExchange exchange) throws IOException {
        return new String(bytes(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    public static byte[] bytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    public static void reply(HttpExchange exchange, String contentType, String body) throws IOException {
        reply(exchange, 200, contentType + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
