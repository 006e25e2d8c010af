/*
 * Stands in for the translation service the SDK talks to (its SydalioHost): a small HTTP server on
 * 127.0.0.1 that keeps, per app, translations by language, group and version, answers the SDK's
 * v4 requests (GET with ?params=, POST with a JSON body) from that store, checks the hmac header
 * (HMAC-SHA256 of timestamp + params/body + timestamp with the app's secret), records the missing
 * entries it is sent, and serves the v3 screenTag, uploadScreenshot and createJiraIssue calls.
 * Its answers use the format SydalioDatabase.parseResponse reads.
 */
package com.sydalio.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TranslationHost {
    private static class Group {
        int version;
        final Map<String, String> entries = new TreeMap<>();
    }

    private final String appId;
    private final String secret;
    private final HttpServer server;
    /** language → group → texts */
    private final Map<String, Map<String, Group>> store = new HashMap<>();
    /** language → key → source text, as reported by the app */
    public final Map<String, Map<String, String>> missingEntries = new HashMap<>();
    public final List<String> screenTags = new ArrayList<>();
    public final List<String> issues = new ArrayList<>();
    public final List<String> requests = new ArrayList<>();
    /** The requestedData of the last v4 request: language → group → version the app holds. */
    public JSONObject lastRequested;
    private boolean brokenTransfer;

    public TranslationHost(String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Publishes a text: the group's version goes up by one. */
    public synchronized void put(String language, String group, String key, String text) {
        Group g = store.computeIfAbsent(language, l -> new HashMap<>()).computeIfAbsent(group, n -> new Group());
        g.entries.put(key, text);
        g.version++;
    }

    /** Cuts every following answer short, as a dropped connection would. */
    public synchronized void breakTransfers(boolean broken) {
        brokenTransfer = broken;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        byte[] bodyBytes = exchange.getRequestBody().readAllBytes();
        String body = new String(bodyBytes, StandardCharsets.UTF_8);
        requests.add(exchange.getRequestMethod() + " " + path);
        try {
            String[] parts = path.split("/");
            // "", version, "mobile-apps", "sdk", appId[, action]
            if (parts.length < 5 || !parts[2].equals("mobile-apps") || !parts[3].equals("sdk")) {
                send(exchange, 404, error("no such endpoint"));
                return;
            }
            if (!parts[4].equals(appId)) {
                send(exchange, 404, error("unknown app"));
                return;
            }
            String params = query != null && query.startsWith("params=")
                    ? URLDecoder.decode(query.substring(7), "UTF-8") : null;
            String action = parts.length > 5 ? parts[5] : "";
            String signed = action.equals("uploadScreenshot") ? stringBody(body) : (params != null ? params : body);
            String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
            if (timestamp == null || !hmac(timestamp + signed + timestamp).equals(exchange.getRequestHeaders().getFirst("hmac"))) {
                send(exchange, 403, error("invalid hmac"));
                return;
            }
            if (parts[1].equals("v4") && action.isEmpty()) {
                send(exchange, 200, translations(new JSONObject(signed), exchange));
            } else if (action.equals("screenTag")) {
                send(exchange, 200, new JSONArray(screenTags).toString());
            } else if (action.equals("uploadScreenshot")) {
                screenTags.add(new JSONObject(signed).getString("screenTag"));
                send(exchange, 200, "{}");
            } else if (action.equals("createJiraIssue")) {
                JSONObject issue = new JSONObject(signed);
                issues.add(issue.getString("summary"));
                send(exchange, 200, new JSONObject().put("tag", "issue-" + issues.size())
                        .put("jiraIssue", "TRANS-" + issues.size()).toString());
            } else {
                send(exchange, 404, error("no such endpoint"));
            }
        } catch (Exception e) {
            send(exchange, 400, error(e.toString()));
        }
    }

    /** Records the missing entries, then returns every requested group newer than the app's copy. */
    private String translations(JSONObject request, HttpExchange exchange) throws Exception {
        JSONObject missing = request.optJSONObject("missingEntries");
        for (Iterator<String> l = missing == null ? null : missing.keys(); l != null && l.hasNext(); ) {
            String language = l.next();
            JSONObject keys = missing.getJSONObject(language);
            for (Iterator<String> k = keys.keys(); k.hasNext(); ) {
                String key = k.next();
                missingEntries.computeIfAbsent(language, x -> new HashMap<>()).put(key, keys.getString(key));
            }
        }
        JSONObject data = new JSONObject();
        int lastVersion = 0;
        JSONObject requested = request.getJSONObject("requestedData");
        lastRequested = requested;
        for (Iterator<String> l = requested.keys(); l.hasNext(); ) {
            String language = l.next();
            JSONObject groups = requested.getJSONObject(language);
            JSONObject answer = new JSONObject();
            for (Iterator<String> g = groups.keys(); g.hasNext(); ) {
                String name = g.next();
                Group group = store.getOrDefault(language, Map.of()).get(name);
                if (group != null && group.version > groups.getInt(name)) {
                    answer.put(name, new JSONObject().put("version", group.version).put("entries", new JSONObject(group.entries)));
                    lastVersion = Math.max(lastVersion, group.version);
                }
            }
            if (answer.length() > 0) {
                data.put(language, answer);
            }
        }
        return new JSONObject().put("lastVersion", lastVersion).put("data", data).toString();
    }

    /** The JSON part of the multipart screenshot upload. */
    private static String stringBody(String body) {
        int name = body.indexOf("name=\"stringBody\"");
        int start = body.indexOf("\r\n\r\n", name) + 4;
        return body.substring(start, body.indexOf("\r\n", start));
    }

    private String hmac(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String error(String message) {
        return new JSONObject(Map.of("message", message)).toString();
    }

    private void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (status == 200 && accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        if (brokenTransfer && status == 200) {
            bytes = java.util.Arrays.copyOf(bytes, bytes.length / 2);
            exchange.getResponseHeaders().remove("Content-Encoding");
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
