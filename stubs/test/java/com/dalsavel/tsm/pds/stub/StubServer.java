/*
 * Stand-in of the program's servers: one local HTTP server on which each module's stand-in routes
 * its paths.
 */
package com.dalsavel.tsm.pds.stub;

import com.dalsavel.tsm.pds.citybus.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stand-in of the program's servers: one HTTP server on 127.0.0.1 and a free port. Each module's
 * stand-in registers its handler under the paths it serves ({@link #route}); {@link #start} points
 * the server setting ({@link ServerSetting}) at it.
 */
public final class StubServer {
    private final HttpServer server;
    private final Map<String, List<Map.Entry<Predicate<String>, HttpHandler>>> shared = new ConcurrentHashMap<>();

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

    /**
     * Routes a path that several servers share (the code's hosts differ, the stand-in has one): the
     * request goes to the first handler routed this way whose {@code accepts} takes its body.
     */
    public StubServer route(String pathPrefix, Predicate<String> accepts, HttpHandler handler) {
        List<Map.Entry<Predicate<String>, HttpHandler>> list = shared.get(pathPrefix);
        if (list == null) {
            List<Map.Entry<Predicate<String>, HttpHandler>> handlers = new CopyOnWriteArrayList<>();
            shared.put(pathPrefix, handlers);
            server.createContext(pathPrefix, exchange -> {
                byte[] body = bytes(exchange.getRequestBody());
                exchange.setStreams(new ByteArrayInputStream(body), null);
                String text = new String(body, StandardCharsets.UTF_8);
                for (Map.Entry<Predicate<String>, HttpHandler> e : handlers) {
                    if (e.getKey().test(text)) {
                        e.getValue().handle(exchange);
                        return;
                    }
                }
                reply(exchange, 404, "text/plain", new byte[0]);
            });
            list = handlers;
        }
        list.add(new AbstractMap.SimpleEntry<>(accepts, handler));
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
