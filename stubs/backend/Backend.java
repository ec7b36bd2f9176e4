/*
 * Stand-in for the app's backend, which can't be had: a small server on this machine answering the
 * app's checkver, getData (http, port 80), login and stats (https, port 443) requests from its
 * users file and data file in this folder. It appends each stats row it is sent to target/stats.log.
 * Start it from the project's root, as root: mvn -B -q compile exec:java
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    public static final String STATS_LOG = "target/stats.log";
    private static final String DIR = "stubs/backend/";
    private static final String KEYSTORE = "target/backend.p12";
    private static final char[] STOREPASS = "backend-stand-in".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final HttpsServer https;
    private final Map<String, String> users = new HashMap<>();
    private final Map<String, String> settings = new HashMap<>();
    private final List<String> rows = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
    }

    public static Backend start() throws Exception {
        return new Backend();
    }

    private Backend() throws Exception {
        for (String line : lines("users.txt")) {
            users.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1));
        }
        for (String line : lines("data.txt")) {
            if (line.contains("=")) {
                settings.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            } else {
                rows.add(line);
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, STOREPASS);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, STOREPASS);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/internalapi/", this::handle);
            server.start();
        }
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private List<String> lines(String file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(DIR + file), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.contains("=")) {
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }

        Map<String, Object> answer = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/internalapi/login")) {
            String password = users.get(form.get("login"));
            answer.put("response", password != null && password.equals(form.get("pass")) ? "ok" : "error");
        } else if (path.equals("/internalapi/checkver")) {
            answer.put("response", settings.get("ver").equals(form.get("ver")) ? "OK" : "error_dif_ver");
        } else if (path.equals("/internalapi/getData")) {
            answer.put("response", "ok");
            answer.put("data", rows);
            answer.put("ver", settings.get("ver"));
            answer.put("validto", settings.get("validto"));
        } else if (path.equals("/internalapi/stats")) {
            String row = GSON.toJson(form);
            System.out.println("stats: " + row);
            synchronized (this) {
                try (Writer log = new FileWriter(STATS_LOG, true)) {
                    log.write(row + "\n");
                }
            }
            answer.put("response", "ok");
        } else {
            exchange.sendResponseHeaders(404, -1);
            return;
        }

        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
