/*
 * Backend replacement (stand-in for the app's server, the Qiniu upload host and the image hosts).
 * It listens on one local port; the app reaches it through the JVM's http.proxyHost/http.proxyPort
 * setting, so requests arrive in absolute form (POST http://203.0.113.10:8081/souguangApp/friends/list).
 * Backend calls are routed on their path less its first segment (souguangApp, shopApp, ... all name
 * the same backend) and answer in the app's envelope: reCode 201 and data on success, another code
 * and codeTxt otherwise. The state lives in memory, seeded from backend/seed.json; the routes are
 * registered per area (HomeRoutes, StoreRoutes, ...). A multipart POST to "/" is a Qiniu form upload:
 * the file is kept under its key and served back by GET /<key> for the image hosts.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {

    /**
     * One backend call: the request's form or query fields in, the reply envelope out. Path segments
     * after the route's own path (user/loadAppUserInfo/7) come as the field "tail".
     */
    public interface Route {
        JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException;
    }

    private static BackendServer running;

    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastReply;

    private final HttpServer http;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    /** Uploaded files by key, with the fields of their upload form. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final Map<String, Map<String, String>> uploads = new ConcurrentHashMap<String, Map<String, String>>();
    /**
     * One random value per run, compared as is; Qiniu upload tokens are signed with an account key
     * and carry a scope and deadline that Qiniu checks.
     */
    public final String uploadToken = UUID.randomUUID().toString();
    /** The data, seeded from backend/seed.json: one array of objects per table (users, stores, ...). */
    public final JSONObject state;
    /** The last verification code sent to each phone. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final SecureRandom random = new SecureRandom();

    private BackendServer(int port) throws IOException {
        state = new JSONObject();
        for (String area : SEEDS) {
            seed("backend/seed" + area + ".json");
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        route("main/getQiniuToken", new Route() {
            public JSONObject answer(BackendServer server, Map<String, String> params) throws JSONException {
                return ok(uploadToken);
            }
        });
        HomeRoutes.register(this);
        StoreRoutes.register(this);
        CommunityRoutes.register(this);
        CartRoutes.register(this);
        UserRoutes.register(this);
        ProductRoutes.register(this);
        OrderRoutes.register(this);
        MeRoutes.register(this);
        WalletRoutes.register(this);
        MessageRoutes.register(this);
        http.start();
    }

    /** The seed files: seed.json, then one per area (seed-order.json, ...), each optional but the first. */
    private static final String[] SEEDS = {"", "-account", "-home", "-store", "-order", "-community", "-me", "-wallet", "-message"};

    /**
     * Adds a seed file's tables to the state: a row whose id is already in its table adds its fields to that row,
     * any other row is appended.
     */
    private void seed(String resource) throws IOException {
        InputStream in = BackendServer.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return;
        }
        try {
            JSONObject tables = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            for (Iterator<String> names = tables.keys(); names.hasNext(); ) {
                String name = names.next();
                if (!state.has(name)) {
                    state.put(name, new JSONArray());
                }
                JSONArray rows = tables.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    JSONObject old = row.has("id") ? find(name, row.getString("id")) : null;
                    if (old == null) {
                        state.getJSONArray(name).put(row);
                    } else {
                        for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            old.put(key, row.get(key));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new IOException(resource, e);
        }
    }

    /** Starts the server on the proxy port the JVM is set to (once per JVM) and returns it. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer(Integer.parseInt(System.getProperty("http.proxyPort", "18081")));
        }
        return running;
    }

    /** Sets the route for a path and returns the one it replaces (null for a new path). */
    public Route route(String path, Route route) {
        return routes.put(path, route);
    }

    /** The rows of a table; changes to them change the state. */
    public List<JSONObject> list(String table) throws JSONException {
        JSONArray array = state.getJSONArray(table);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.getJSONObject(i));
        }
        return rows;
    }

    /** The rows of a table, none when the table does not exist yet. */
    public List<JSONObject> rows(String table) throws JSONException {
        return state.has(table) ? list(table) : new ArrayList<JSONObject>();
    }

    /** A new id for a table: the prefix and one more than the highest number after it. */
    public String nextId(String table, String prefix) throws JSONException {
        int max = 0;
        for (JSONObject row : rows(table)) {
            String id = row.optString("id");
            if (id.startsWith(prefix) && id.substring(prefix.length()).matches("[0-9]+")) {
                max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
            }
        }
        return prefix + (max + 1);
    }

    /** The row of a table with the given id, or null. */
    public JSONObject find(String table, String id) throws JSONException {
        for (JSONObject row : list(table)) {
            if (row.has("id") && row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** The part of a list the request's page (from 1) and rows ask for. */
    public static <T> List<T> page(List<T> items, Map<String, String> params) {
        int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
        int rows = params.containsKey("rows") ? Integer.parseInt(params.get("rows")) : 10;
        int from = Math.min(items.size(), Math.max(0, (page - 1) * rows));
        return items.subList(from, Math.min(items.size(), from + rows));
    }

    /** Makes a random six-digit code for a phone, keeps it in codes and logs it, as an SMS gateway would deliver it. */
    public void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[backend SMS] " + phone + " 验证码 " + code);
    }

    public static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("reCode", 201).put("codeTxt", "成功").put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(int code, String text) throws JSONException {
        return new JSONObject().put("reCode", code).put("codeTxt", text);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)
                    && type != null && type.startsWith("multipart/form-data")) {
                upload(exchange, body, type);
                return;
            }
            String[] segments = path.replaceFirst("^/+", "").split("/", 2);
            String routePath = segments.length == 2 ? segments[1].replaceFirst("/+$", "") : "";
            String tail = null;
            Route route = routes.get(routePath);
            while (route == null && routePath.lastIndexOf('/') > 0) {
                int cut = routePath.lastIndexOf('/');
                tail = routePath.substring(cut + 1) + (tail == null ? "" : "/" + tail);
                routePath = routePath.substring(0, cut);
                route = routes.get(routePath);
            }
            if (route != null) {
                Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
                if (type == null || !type.startsWith("multipart/")) {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                if (tail != null) {
                    params.put("tail", tail);
                }
                JSONObject reply;
                synchronized (this) {
                    reply = route.answer(this, params);
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (segments.length == 1 && files.containsKey(segments[0])) {
                // Files go back as application/octet-stream whatever they hold, where Qiniu's
                // hosts send the mime type recorded at upload.
                send(exchange, 200, "application/octet-stream", files.get(segments[0]));
            } else {
                send(exchange, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a server error answers with a JSON object body, which the app's handlers read as a failure
            send(exchange, 500, "application/json", ("{\"status\":500,\"error\":" + JSONObject.quote(String.valueOf(e)) + "}")
                    .getBytes(StandardCharsets.UTF_8));
        } finally {
            lastReply = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    /** True when no request is being answered and the last reply went out the given milliseconds ago. */
    public boolean quietFor(long millis) {
        return busy.get() == 0 && System.currentTimeMillis() - lastReply >= millis;
    }

    /** A Qiniu form upload: fields key, token and file. */
    private void upload(HttpExchange exchange, byte[] body, String type) throws IOException, JSONException {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<String, String>();
        byte[] file = null;
        for (String part : text.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String key = fields.get("key");
        if (!uploadToken.equals(fields.get("token")) || file == null || key == null) {
            send(exchange, 401, "application/json", new JSONObject().put("error", "bad token").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        files.put(key, file);
        uploads.put(key, fields);
        // The hash is a Java array hash in hex, not Qiniu's content etag, so it matches no hash
        // Qiniu would give for the same file.
        send(exchange, 200, "application/json", new JSONObject().put("key", key).put("hash", Integer.toHexString(Arrays.hashCode(file)))
                .toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
