/*
 * Stand-in for the update servers that the live part fetches channel data from. The hosts file given
 * to the JVM as jdk.net.hosts.file points their fixed names at this machine; this serves the www/
 * folder beside this class over HTTP at 127.0.0.1 port 80 (404 for what it lacks) and prints each
 * request it served.
 */
package com.sellator.aispeech.update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class UpdateServer {
    private static HttpServer server;

    public static void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/", exchange -> {
            InputStream file = UpdateServer.class.getResourceAsStream("www" + exchange.getRequestURI().getPath());
            byte[] body = file == null ? new byte[0] : file.readAllBytes();
            System.out.println("served: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + (file == null ? " (404)" : ""));
            exchange.sendResponseHeaders(file == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }
}
