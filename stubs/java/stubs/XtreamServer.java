/*
 * Every request goes through handle. If failStatus is set, that status is sent before anything
 * else; otherwise the request is routed by path to the API, poster or stream handler. API replies
 * are built straight from the catalogue JSON, and every string starting with /images/ is rewritten
 * to an absolute URL at the server's random loopback port, so poster links always point back here.
 * Stream replies carry an ETag made only from the media length, so an If-Range check matches for
 * as long as the media file keeps its size. The Range header is read as a single start-end pair.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for an Xtream-Codes server, for runs and tests on this machine: a plain JDK HTTP server on a loopback port
 * over the catalogue in stubs/xtream/catalogue.json. It answers /player_api.php (no action: user_info; the category,
 * stream, vod-info and series-info actions, with category_id filters), checks the username and password, serves the
 * stream URLs (/live|movie|series/user/pass/id.ext) with the bytes of stubs/xtream/media.wav and Range support, and
 * the poster images under /images/. It never redirects. A test may make it fail on purpose (status), refuse one
 * User-Agent, or send its media slowly or stall it part-way (a slow link).
 */
public final class XtreamServer implements AutoCloseable {
    private final HttpServer server;
    /** The catalogue served; a test may change it (add a title) to see the app pick up a newer library. */
    public final JsonObject catalogue;
    private final byte[] media;
    private final byte[] poster;
    /** When not 0, every request is answered with this HTTP status (set by a test to simulate a failing server). */
    public volatile int failStatus;
    /** When not 0, stream URLs are answered with this HTTP status. */
    public volatile int streamFailStatus;
    /** Stream requests seen, as "path|Range header". */
    public final java.util.List<String> streamRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When not 0, media bytes go out in 4 KiB pieces with this many milliseconds between them (a slow link). */
    public volatile int streamChunkDelayMs;
    /** When not 0, a media body stops at this many bytes until a test sets it back to 0 (15 s at most): a stalled link. */
    public volatile int streamStallAt;
    /** API requests seen, as "action|User-Agent header" (the action is empty for the sign-in check). */
    public final java.util.List<String> apiRequests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** When set, API requests whose User-Agent contains this text are refused with 403 (a provider blocking a player). */
    public volatile String refusedAgent;

    public XtreamServer(File directory) throws IOException {
        catalogue = JsonParser.parseString(new String(Files.readAllBytes(new File(directory, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        media = Files.readAllBytes(new File(directory, "media.wav").toPath());
        poster = Files.readAllBytes(new File(directory, "poster.png").toPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The address to type into the sign-in dialog, e.g. http://127.0.0.1:40123. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String username() {
        return catalogue.getAsJsonObject("account").get("username").getAsString();
    }

    public String password() {
        return catalogue.getAsJsonObject("account").get("password").getAsString();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (failStatus != 0) {
                send(exchange, failStatus, "text/plain", "failure".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/player_api.php")) {
                Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
                apiRequests.add(params.getOrDefault("action", "") + "|" + exchange.getRequestHeaders().getFirst("User-Agent"));
                api(exchange, params);
            } else if (path.startsWith("/images/")) {
                send(exchange, 200, "image/png", poster);
            } else {
                stream(exchange, path);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean signedIn(String username, String password) {
        return username().equals(username) && password().equals(password);
    }

    private void api(HttpExchange exchange, Map<String, String> params) throws IOException {
        String agent = exchange.getRequestHeaders().getFirst("User-Agent");
        if (refusedAgent != null && agent != null && agent.contains(refusedAgent)) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean signedIn = signedIn(params.get("username"), params.get("password"));
        String action = params.get("action");
        if (action == null) {
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("username", params.get("username"));
            userInfo.addProperty("auth", signedIn ? 1 : 0);
            if (signedIn) {
                JsonObject account = catalogue.getAsJsonObject("account");
                userInfo.addProperty("status", account.get("status").getAsString());
                userInfo.addProperty("exp_date", account.get("exp_date").getAsString());
                userInfo.addProperty("max_connections", account.get("max_connections").getAsString());
            }
            JsonObject reply = new JsonObject();
            reply.add("user_info", userInfo);
            json(exchange, reply);
            return;
        }
        if (!signedIn) {
            send(exchange, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (action) {
            case "get_live_categories": json(exchange, catalogue.get("live_categories")); return;
            case "get_vod_categories": json(exchange, catalogue.get("vod_categories")); return;
            case "get_series_categories": json(exchange, catalogue.get("series_categories")); return;
            case "get_live_streams": json(exchange, filtered("live_streams", params.get("category_id"))); return;
            case "get_vod_streams": json(exchange, filtered("vod_streams", params.get("category_id"))); return;
            case "get_series": json(exchange, filtered("series", params.get("category_id"))); return;
            case "get_vod_info": {
                JsonElement info = catalogue.getAsJsonObject("vod_info").get(params.get("vod_id"));
                JsonObject reply = new JsonObject();
                if (info != null) {
                    reply.add("info", info);
                }
                json(exchange, reply);
                return;
            }
            case "get_series_info": {
                JsonElement info = catalogue.getAsJsonObject("series_info").get(params.get("series_id"));
                json(exchange, info != null ? info : new JsonArray());
                return;
            }
            default:
                json(exchange, new JsonArray());
        }
    }

    private JsonArray filtered(String list, String categoryId) {
        JsonArray result = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray(list)) {
            if (categoryId == null || categoryId.equals(element.getAsJsonObject().get("category_id").getAsString())) {
                result.add(element);
            }
        }
        return result;
    }

    /** /live|movie|series/user/pass/id.ext: the media bytes, whole (200) or from a byte range (206). */
    private void stream(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 5 || !(parts[1].equals("live") || parts[1].equals("movie") || parts[1].equals("series"))) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!signedIn(parts[2], parts[3])) {
            send(exchange, 403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        streamRequests.add(path + "|" + range);
        if (streamFailStatus != 0) {
            send(exchange, streamFailStatus, "text/plain", "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String etag = "\"media-" + media.length + "\"";
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Last-Modified", "Mon, 01 Dec 2025 00:00:00 GMT");
        String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
        if (range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(etag))) {
            String[] bounds = range.substring(6).split("-", -1);
            long start = Long.parseLong(bounds[0]);
            long end = bounds[1].isEmpty() ? media.length - 1 : Math.min(Long.parseLong(bounds[1]), media.length - 1);
            if (start >= media.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + media.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + media.length);
            byte[] part = new byte[(int) (end - start + 1)];
            System.arraycopy(media, (int) start, part, 0, part.length);
            sendMedia(exchange, 206, part);
            return;
        }
        sendMedia(exchange, 200, media);
    }

    private void sendMedia(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (streamChunkDelayMs == 0 && streamStallAt == 0) {
            send(exchange, status, "audio/wav", body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int at = 0; at < body.length; at += 4096) {
                for (int waited = 0; streamStallAt > 0 && at >= streamStallAt && waited < 15000; waited += 10) {
                    Thread.sleep(10);
                }
                out.write(body, at, Math.min(4096, body.length - at));
                out.flush();
                Thread.sleep(streamChunkDelayMs);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private void json(HttpExchange exchange, JsonElement body) throws IOException {
        String text = body.toString().replace("\"/images/", "\"" + baseUrl() + "/images/");
        send(exchange, 200, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
