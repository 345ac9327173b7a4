/*
 * Stand-in for the maker's servers, which can't be had here: the hotspot API, the device API (Bearer tokens), the account
 * profile, a plain sign-in (POST /oauth/token) and the older version's auth, device, hotspot and content APIs, on one
 * JDK HttpServer on loopback. Accounts, tokens and devices live in memory; accounts, hotspots and SSIDs come from the
 * data files beside this class (read from the working directory, the project root).
 */
package com.welravel.standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public final class CloudWifiServer {

    static final String DATA = "stubs/com/welravel/standin/";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer http;
    private final JsonNode hotspots;
    private final JsonNode ssids;
    private final Map<String, ObjectNode> accounts = new LinkedHashMap<>();
    private final Map<String, ObjectNode> tokens = new HashMap<>();
    private final Map<String, ObjectNode> devices = new LinkedHashMap<>();

    private CloudWifiServer(int port) throws IOException {
        hotspots = JSON.readTree(new File(DATA + "hotspots.json"));
        ssids = JSON.readTree(new File(DATA + "ssids.json"));
        for (JsonNode a : JSON.readTree(new File(DATA + "accounts.json"))) {
            ObjectNode account = (ObjectNode) a;
            accounts.put(account.get("username").asText(), account);
            for (JsonNode d : account.remove("devices")) {
                ObjectNode device = (ObjectNode) d;
                stamp(device, account, device.get("dateRegistered").asText());
                devices.put(device.get("macAddress").asText().toLowerCase(), device);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, error("Server error: " + e, false));
            }
        });
        http.start();
    }

    public static CloudWifiServer start() throws IOException {
        return new CloudWifiServer(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new CloudWifiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        String[] p = path.substring(1).split("/");
        byte[] in = ex.getRequestBody().readAllBytes();
        if (path.equals("/oauth/token") && method.equals("POST")) {
            Map<String, String> f = form(new String(in, StandardCharsets.UTF_8));
            ObjectNode account = login(f.get("username"), f.get("password"));
            if (account == null) {
                send(ex, 401, error("Incorrect username or password", false));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            send(ex, 200, JSON.createObjectNode().put("access_token", token).put("token_type", "bearer"));
        } else if (path.equals("/central-service/profile/sky/skyplus_android") || path.startsWith("/v2/")) {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            ObjectNode account = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
            if (account == null) {
                send(ex, 401, error("Invalid or expired token", false));
            } else if (p[0].equals("central-service")) {
                ObjectNode profile = JSON.createObjectNode();
                profile.putObject("id").put("partyid", account.get("partyId").asText());
                profile.putObject("entitlement").put("bouquet", account.get("bouquet").asText())
                        .put("subBouquet", account.get("subBouquet").asText()).set("entitlements", account.get("entitlements"));
                profile.putObject("details").putObject("contact").put("email", account.get("email").asText());
                send(ex, 200, profile);
            } else if (!account.get("eligible").asBoolean()) {
                send(ex, 403, error("This account is not eligible for the Wi-Fi service", false));
            } else if (path.equals("/v2/user/entitlement")) {
                send(ex, 200, JSON.createObjectNode().put("eligible", true).set("entitlements", account.get("entitlements")));
            } else if (path.equals("/v2/devices") && method.equals("GET")) {
                send(ex, 200, devicesOf(account));
            } else if (p.length == 3 && p[1].equals("devices")) {
                JsonNode body = in.length > 0 ? JSON.readTree(in) : JSON.createObjectNode();
                deviceCall(ex, account, method.equals("PUT") ? "add" : method.equals("POST") ? "rename" : method.equals("DELETE") ? "remove" : "",
                        p[2], body.path("friendlyName").asText(null), body.path("userAgent").asText(null), false);
            } else {
                send(ex, 404, error("No such resource", false));
            }
        } else if (path.equals("/cloudapi/ssids") || path.equals("/ssids")) {
            send(ex, 200, ssids);
        } else if (path.equals("/cloudapi/hotspots/geosearch/radius")) {
            double lat = Double.parseDouble(query.get("latitude")), lon = Double.parseDouble(query.get("longitude"));
            double radius = Double.parseDouble(query.get("radiusInKm"));
            ArrayNode found = JSON.createArrayNode();
            for (JsonNode h : hotspots) {
                if (!h.has("deleted") && km(lat, lon, h.get("latitude").asDouble(), h.get("longitude").asDouble()) <= radius) {
                    found.add(served(h));
                }
            }
            send(ex, 200, found);
        } else if (path.matches("(/cloudapi)?/hotspots/delta/[^/]+")) {
            delta(ex, p[p.length - 1], query.get("excludeOwnerId"));
        } else if (path.equals("/auth/login") && method.equals("POST")) {
            JsonNode body = JSON.readTree(in);
            ObjectNode account = login(body.path("username").asText(null), body.path("password").asText(null));
            if (account == null) {
                send(ex, 401, error("Incorrect username or password", true));
            } else if (!account.get("eligible").asBoolean()) {
                ObjectNode refusal = error("This account is not eligible for the Wi-Fi service", true);
                refusal.putArray("subcode").add(3002);
                send(ex, 403, refusal);
            } else {
                send(ex, 200, JSON.createObjectNode().put("encryptedPartyId", account.get("encryptedPartyId").asText())
                        .put("username", account.get("username").asText()));
            }
        } else if (p.length == 3 && path.startsWith("/devices/party-id/")) {
            ObjectNode account = null;
            for (ObjectNode a : accounts.values()) {
                account = a.get("encryptedPartyId").asText().equals(p[2]) ? a : account;
            }
            send(ex, account == null ? 403 : 200, account == null ? error("Unknown account", true) : devicesOf(account));
        } else if (p[0].equals("device") && p.length >= 2) {
            JsonNode body = in.length > 0 ? JSON.readTree(in) : JSON.createObjectNode();
            String call = p.length == 2 ? (method.equals("GET") ? "get" : method.equals("PUT") ? "add" : "rename")
                    : path.endsWith("/state/inactive") ? "remove" : path.endsWith("/session") ? "session" : "";
            ObjectNode account = null;
            for (ObjectNode a : accounts.values()) {
                boolean match = call.equals("add") ? a.get("encryptedPartyId").asText().equals(body.path("encryptedPartyId").asText())
                        : a.get("partyId").asText().equals(body.path("partyId").asText());
                account = match ? a : account;
            }
            ObjectNode device = devices.get(p[1].toLowerCase());
            if (call.equals("get")) {
                send(ex, 200, device != null ? device : JSON.createObjectNode().put("macAddress", p[1]).put("deviceType", "Empty"));
            } else if (account == null) {
                send(ex, 403, error("Unknown account", true));
            } else if (call.equals("session")) {
                if (device == null || !device.get("partyId").equals(account.get("partyId")) || !"ACTIVE".equals(device.get("state").asText())) {
                    send(ex, 403, error("This device can't start a session", true));
                } else {
                    ex.getResponseHeaders().set("Content-Type", "text/plain");
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                }
            } else {
                deviceCall(ex, account, call, p[1], body.path("friendlyName").asText(null), body.path("userAgent").asText(null), true);
            }
        } else if (path.equals("/DynamicContent/phone.json")) {
            String host = ex.getRequestHeaders().getFirst("Host");
            send(ex, 200, JSON.createObjectNode().put("launchNewsDownloadFormat", "html")
                    .put("launchNewsLatestContentUrl", "http://" + (host != null ? host : baseUrl().substring(7)) + "/DynamicContent/news.html"));
        } else if (path.equals("/DynamicContent/news.html")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            write(ex, 200, Files.readAllBytes(Paths.get(DATA + "news.html")));
        } else {
            send(ex, 404, error("No such resource", false));
        }
    }

    private ObjectNode login(String username, String password) {
        ObjectNode account = username == null ? null : accounts.get(username);
        return account != null && account.get("password").asText().equals(password) ? account : null;
    }

    private void deviceCall(HttpExchange ex, ObjectNode account, String call, String mac, String name, String userAgent, boolean old)
            throws IOException {
        ObjectNode device = devices.get(mac.toLowerCase());
        boolean own = device != null && device.get("partyId").equals(account.get("partyId"));
        if (call.equals("add")) {
            if (name == null || name.trim().isEmpty()) {
                send(ex, 400, error("Please enter a name for this device", old));
            } else if (device != null) {
                send(ex, 409, error(own ? "This device is already registered" : "This device is registered to another account", old));
            } else if (devicesOf(account).get("devices").size() >= account.get("maxDevices").asInt()) {
                send(ex, 403, error("The maximum number of devices is already registered", old));
            } else {
                device = JSON.createObjectNode().put("macAddress", mac).put("friendlyName", name.trim())
                        .put("deviceType", userAgent == null ? "Other Device" : userAgent.startsWith("ANDROID_APP") ? "Android" : userAgent)
                        .put("state", "ACTIVE");
                stamp(device, account, TIME.format(Instant.now()));
                devices.put(mac.toLowerCase(), device);
                send(ex, 200, device);
            }
        } else if (!own) {
            send(ex, device == null ? 404 : 403, error(device == null ? "Unknown device" : "This device is registered to another account", old));
        } else if (call.equals("rename")) {
            if (name == null || name.trim().isEmpty()) {
                send(ex, 400, error("Please enter a name for this device", old));
            } else {
                device.put("friendlyName", name.trim()).put("lastModified", TIME.format(Instant.now()));
                send(ex, 200, device);
            }
        } else if (call.equals("remove")) {
            devices.remove(mac.toLowerCase());
            ex.getResponseHeaders().set("Content-Type", "text/plain");
            ex.sendResponseHeaders(204, -1);
            ex.close();
        } else {
            send(ex, 405, error("Method not allowed", old));
        }
    }

    private static void stamp(ObjectNode device, ObjectNode account, String registered) {
        device.put("dateRegistered", registered).put("lastModified", registered).put("registeredBy", account.get("email").asText())
                .put("partyId", account.get("partyId").asText()).put("skyId", account.get("username").asText());
    }

    private ObjectNode devicesOf(ObjectNode account) {
        ObjectNode list = JSON.createObjectNode();
        ArrayNode own = list.putArray("devices");
        for (ObjectNode d : devices.values()) {
            if (d.get("partyId").equals(account.get("partyId"))) {
                own.add(d);
            }
        }
        return list.put("maxDevices", account.get("maxDevices").asInt());
    }

    private void delta(HttpExchange ex, String since, String excludeOwner) throws IOException {
        boolean reset = since.equals("reset");
        String from;
        try {
            from = reset ? "" : TIME.format(Instant.parse(since));
        } catch (RuntimeException e) {
            send(ex, 400, error("Bad timestamp: " + since, false));
            return;
        }
        ObjectNode delta = JSON.createObjectNode().put("last-updated", "");
        ArrayNode added = delta.putArray("added-hotspots"), updated = delta.putArray("updated-hotspots"), deleted = delta.putArray("deleted-ids");
        String last = "";
        for (JsonNode h : hotspots) {
            String add = h.get("added").asText(), upd = h.path("updated").asText(add), del = h.path("deleted").asText("");
            last = max(last, max(upd, del));
            if (String.valueOf(h.get("ownerId").asLong()).equals(excludeOwner)) {
                continue;
            }
            if (!del.isEmpty()) {
                if (!reset && add.compareTo(from) <= 0 && del.compareTo(from) > 0) {
                    deleted.add(h.get("venueId").asLong());
                }
            } else if (reset || add.compareTo(from) > 0) {
                added.add(served(h));
            } else if (upd.compareTo(from) > 0) {
                updated.add(served(h));
            }
        }
        delta.put("last-updated", last);
        send(ex, 200, delta);
    }

    private static String max(String a, String b) {
        return a.compareTo(b) >= 0 ? a : b;
    }

    private static JsonNode served(JsonNode h) {
        ObjectNode copy = ((ObjectNode) h).deepCopy();
        copy.remove("added");
        copy.remove("updated");
        copy.remove("deleted");
        return copy;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static ObjectNode error(String text, boolean old) {
        ObjectNode e = JSON.createObjectNode();
        if (old) {
            e.putArray("error").add(text);
        } else {
            e.put("error", text);
        }
        return e;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, JsonNode body) throws IOException {
        if (body.has("error") && body.get("error").isArray()) {
            ((ObjectNode) body).put("httpStatus", status == 400 ? "BAD_REQUEST" : status == 401 ? "UNAUTHORIZED" : status == 403 ? "FORBIDDEN"
                    : status == 404 ? "NOT_FOUND" : status == 409 ? "CONFLICT" : "INTERNAL_SERVER_ERROR");
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        write(ex, status, JSON.writeValueAsBytes(body));
    }

    private static void write(HttpExchange ex, int status, byte[] bytes) throws IOException {
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(bytes);
            }
            bytes = zipped.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
