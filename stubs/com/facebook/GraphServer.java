// Stand-in for the graph.facebook.com service: a local HTTP server that clients use as their HTTP proxy.
package com.facebook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;

/**
 * Serves only /me and /{id}, answering with the id and name of users added by addUser, and
 * /{id}/picture, answering with a redirect, all on a free loopback port that getPort reports;
 * every other request gets a JSON error.
 */
public class GraphServer {
    private final HttpServer server;
    private final Map<String, String> idsByToken = new ConcurrentHashMap<>();
    private final Map<String, String> namesById = new ConcurrentHashMap<>();

    public GraphServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public int getPort() { return server.getAddress().getPort(); }
    public void start() { server.start(); }
    public void stop() { server.stop(0); }

    public void addUser(String accessToken, String id, String name) {
        idsByToken.put(accessToken, id);
        namesById.put(id, name);
    }

    // Proxied requests carry absolute URIs (http://graph.facebook.com/me?...); the path routes them.
    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
        boolean me = parts[0].equals("me");
        String id = me ? idsByToken.get(accessToken(exchange.getRequestURI().getRawQuery())) : parts[0];
        // The redirect is sent for any id, including ids that addUser never added.
        if (parts.length == 2 && parts[1].equals("picture")) {
            exchange.getResponseHeaders().set("Location", "https://graph.facebook.com/" + parts[0] + "/avatar.jpg");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        } else if (parts.length == 1 && id != null && namesById.containsKey(id)) {
            send(exchange, 200, Map.of("id", id, "name", namesById.get(id)));
        } else {
            // Errors use the Graph body shape {error:{message}}: /me with a missing or unknown
            // token gets 401, anything else gets 404.
            send(exchange, me ? 401 : 404, Map.of("error", Map.of("message", me ? "Invalid OAuth access token" : "Unknown path")));
        }
    }

    private static String accessToken(String query) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("access_token=")) {
                return URLDecoder.decode(pair.substring(13), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int code, Map<String, ?> body) throws IOException {
        byte[] bytes = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
