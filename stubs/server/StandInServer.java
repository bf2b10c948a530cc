/*
 * Stand-in for the SDK's servers, which can't be had here. One HTTPS server on 127.0.0.1:443 plays
 * every host the SDK names and tells them apart by the Host header; the JVM of the tests and of the
 * start command reaches it through the hosts file stubs/hosts and trusts its certificate, made at
 * build time. State is kept in memory and seeded from seed.json beside this file.
 *
 * Usage: java server.StandInServer <keystore> <seed.json> [port]
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    static final String STORE_PASSWORD = "stubpass";

    private final Bolt bolt;
    private final Page page;
    private final Push push;
    private final Store store;
    private final Boards boards;

    StandInServer(JsonObject seed) {
        bolt = new Bolt(seed);
        boards = new Boards(bolt, seed);
        page = new Page(bolt, boards);
        push = new Push(bolt);
        store = new Store(seed);
    }

    public static void main(String[] args) throws Exception {
        JsonObject seed;
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
            seed = new Gson().fromJson(reader, JsonObject.class);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;

        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        StandInServer server = new StandInServer(seed);
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newFixedThreadPool(8));
        https.start();
        System.out.println("Stand-in server listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            byte[] body = readAll(exchange.getRequestBody());
            Reply reply;
            switch (host) {
                case "m-api.platform.example":
                    reply = bolt.handle(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
                    break;
                case "m-page.platform.example":
                    reply = page.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body);
                    break;
                case "shop.platform.example":
                    reply = boards.shop(exchange.getRequestURI().getPath(), Page.form(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders());
                    break;
                case Analytics.LOG_HOST:
                case Analytics.TIME_HOST:
                    reply = Analytics.handle(host, exchange, body);
                    break;
                case Push.HOST:
                    reply = push.handle(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
                    break;
                case Store.HOST:
                    reply = store.handle(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(), body);
                    break;
                case "log.toy.example":
                    // the SDK's debug logs: taken and dropped
                    reply = Reply.json(200, "{}");
                    break;
                default:
                    reply = Reply.json(404, "{\"error\":\"no such host here: " + host + "\"}");
                    break;
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e));
            byte[] message = error.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** An answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        String location;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int status, String json) {
            return new Reply(status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", ("<!DOCTYPE html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }

        static Reply redirect(String location) {
            Reply reply = html(302, "");
            reply.location = location;
            return reply;
        }
    }
}
