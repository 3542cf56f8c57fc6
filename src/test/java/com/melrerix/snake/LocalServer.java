/*
 * Answers every request on an in-process JDK HttpServer bound to a free loopback port. Tests
 * change the public fields between requests and watch hits to learn when an answer has gone out.
 * routeHttps sends every https URL connection in the JVM to this server, keeping the path and
 * query and dropping the original host.
 */
package com.melrerix.snake;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.atomic.AtomicInteger;

/** An HTTP server on 127.0.0.1 for the tests, answering every path with the status, body and Last-Modified set. */
public class LocalServer {
    /**
     * The volatile fields are written by the test thread and read by the server's handler thread,
     * so each request sees the latest values.
     */
    public volatile int status = 200;
    public volatile byte[] body = new byte[0];
    public volatile String lastModified;
    public final AtomicInteger hits = new AtomicInteger();
    final HttpServer server;

    public LocalServer() throws IOException {
        // Port 0 lets the system pick a free port; url() and routeHttps read the chosen port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (lastModified != null) exchange.getResponseHeaders().add("Last-Modified", lastModified);
            // A length of -1 tells HttpExchange that no body follows. This is sent for any status
            // other than 200 and for an empty body; a 200 with a body sends its exact length.
            exchange.sendResponseHeaders(status, status == 200 && body.length > 0 ? body.length : -1);
            if (status == 200) exchange.getResponseBody().write(body);
            exchange.close();
            // The counter is raised only after close, so a waiting test sees the hit once the full
            // response has been sent.
            hits.incrementAndGet();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends https URLs (the policy constants' placeholder host) to this server; the constants stay. */
    public LocalServer routeHttps() {
        // The port is kept in a system property because the URL handler factory can be set only
        // once per JVM. The handler installed first reads this property on every connection, so
        // each new server still receives the traffic.
        System.setProperty("test.https.port", String.valueOf(server.getAddress().getPort()));
        try {
            // Returning null for other protocols keeps their default handlers. u.getFile() is the
            // path plus the query, so the policy URL's path reaches the server unchanged.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    return new URL("http", "127.0.0.1", Integer.getInteger("test.https.port"), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            // one factory a JVM: the one set first reads the port above
        }
        return this;
    }

    public void stop() {
        server.stop(0);
    }
}
