// Stands in for the SDK platform (sign-in, login verification, orders, billing), the game's account server, statistics and download host.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One HTTP server on 127.0.0.1:18090: /sdk (platform), /game (account server), /stat (statistics)
 * and /files (downloads from stubs/files/). Its bookkeeping lives for the JVM; stop() only closes
 * the socket.
 */
public final class StubServer {

    public static final int PORT = 18090;
    /** X.509 public key (base64) of the pair whose private half ships as SJ_PRIVATEKEY / privatekey. */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCwsRFQWS5AU/wkgGWivIlFgv6XRTTpK43vgh+UZdgzUwOfXUOXGqu2IqmEf41cRJ7NFUx2Dr+GQZDxzvTPB8J9IMlWysrN2JUtVV4TFkucklbwANF8Vmu8v7IQuH093QpuLABShW8UuCggVpxGlb5RxnCO9CGHs3qDHwa1TsE/8wIDAQAB";
    private static final Map<String, String> APP_KEYS = Map.of("1001", "sjdemoappkey");

    private static final AtomicInteger nextUserId = new AtomicInteger(10000);
    private static final AtomicInteger nextOrder = new AtomicInteger(0);
    private static final Map<String, Integer> userIds = new ConcurrentHashMap<>();     // username -> userID
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();     // session token -> username
    private static final Map<String, Integer> tickets = new ConcurrentHashMap<>();     // game ticket -> userID
    private static final Map<String, Boolean> signedIn = new ConcurrentHashMap<>();    // userID -> true
    private static final Map<String, Boolean> orders = new ConcurrentHashMap<>();      // orderID -> paid
    private static final Map<String, byte[]> fileOverrides = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> stats = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static ExecutorService executor;

    public static synchronized void start() {
        if (server != null) return;
        try {
            // This binds only to loopback on a fixed port, so only clients on this machine reach
            // it. A second start in another JVM while the port is taken fails with
            // UncheckedIOException.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("StubServer cannot listen on 127.0.0.1:" + PORT, e);
        }
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "StubServer"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("StubServer listening on http://127.0.0.1:" + PORT);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** Marks an order paid (a "#version" suffix is ignored); false when no such order was created. */
    public static boolean markPaid(String orderId) {
        return orders.replace(stripVersion(orderId), Boolean.TRUE) != null;
    }

    /** The login statistics posted so far, each form with "signOk" added. */
    public static List<Map<String, String>> loginStats() {
        return Collections.unmodifiableList(new ArrayList<>(stats));
    }

    /** Serves bytes for /files/name instead of stubs/files/name; null removes the override. */
    public static void setFile(String name, byte[] content) {
        if (content == null) fileOverrides.remove(name); else fileOverrides.put(name, content.clone());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST only");
                return;
            }
            Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String answer;
            switch (path) {
                case "/sdk/user/simpleLogin": answer = simpleLogin(form); break;
                case "/sdk/user/getToken": answer = getToken(form); break;
                case "/sdk/pay/getOrderID": answer = getOrderId(form); break;
                case "/sdk/pay/simplePay": answer = simplePay(form); break;
                case "/game/Checkticket.php":
                    Integer uid = tickets.get(form.getOrDefault("ticket_id", ""));
                    answer = json("uid", uid == null ? "" : uid.toString()).toString();
                    break;
                case "/game/CheckUserLogin.php":
                    String user = form.getOrDefault("uid", "");
                    if (!signedIn.containsKey(user)) {
                        System.out.println("StubServer POST " + path + " -> [code]-1 unknown user");
                        send(ex, 200, "text/plain", "[code]-1 unknown user");
                        return;
                    }
                    answer = json("uid", user, "code", newToken()).toString();
                    break;
                case "/stat/login":
                    Map<String, String> rec = new HashMap<>(form);
                    String sign = md5Hex(form.getOrDefault("server", "") + "YOUR_SIGN_SALT" + form.getOrDefault("account_id", ""));
                    rec.put("signOk", String.valueOf(sign.equals(form.get("sign"))));
                    stats.add(Collections.unmodifiableMap(rec));
                    answer = "{\"state\":1}";
                    break;
                default:
                    send(ex, 404, "text/plain", "not found");
                    return;
            }
            System.out.println("StubServer POST " + path + " -> " + answer);
            send(ex, 200, "application/json", answer);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /**
     * Any non-empty password is accepted, and an unknown user name gets a new userID, where a real
     * account server checks the password against a stored account. For example, the first name
     * seen gets 10001, because incrementAndGet raises the counter from 10000 before returning it.
     */
    private static String simpleLogin(Map<String, String> form) throws Exception {
        String username = form.getOrDefault("username", "");
        if (username.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
            return json("state", 0, "msg", "empty user name or password").toString();
        }
        int userId = userIds.computeIfAbsent(username, k -> nextUserId.incrementAndGet());
        String token = newToken();
        sessions.put(token, username);
        return json("state", 1, "data", json("userID", userId, "sdkUserID", "sj_" + username,
                "username", username, "token", token, "extension", username)).toString();
    }

    private static String getToken(Map<String, String> form) throws Exception {
        String extension = form.getOrDefault("extension", "");
        JSONObject login = extension.startsWith("{") ? new JSONObject(extension) : new JSONObject();
        String username = sessions.get(login.optString("token"));
        if (username == null) {
            return json("state", 0, "msg", "invalid session").toString();
        }
        int userId = userIds.get(username);
        String ticket = newToken();
        tickets.put(ticket, userId);
        signedIn.put(String.valueOf(userId), Boolean.TRUE);
        return json("state", 1, "data", json("userID", userId, "sdkUserID", "sj_" + username, "username", username,
                "sdkUserName", username, "token", ticket, "extension", login.optString("extension", username))).toString();
    }

    private static String getOrderId(Map<String, String> form) throws Exception {
        List<String> keys = new ArrayList<>(form.keySet());
        Collections.sort(keys);
        StringBuilder content = new StringBuilder();
        for (String key : keys) {
            String value = form.get(key);
            if (key.equals("sign") || key.equals("version") || key.equals("device") || key.equals("userip")
                    || value == null || value.isEmpty() || value.equals("0")) {
                continue;
            }
            content.append(content.length() == 0 ? "" : "&").append(key).append('=').append(value);
        }
        String appKey = APP_KEYS.get(form.getOrDefault("appid", ""));
        if (appKey == null || !verify(content + appKey, form.getOrDefault("sign", ""))) {
            return json("state", 2, "msg", "sign error").toString();
        }
        String orderId = String.format("%d%06d", System.currentTimeMillis(), nextOrder.incrementAndGet());
        orders.put(orderId, Boolean.FALSE);
        return json("state", 1, "data", json("orderID", orderId, "extension", form.getOrDefault("ext", ""))).toString();
    }

    /**
     * This answers only from the in-memory order map and contacts no billing provider. An order
     * made by getOrderId stays unpaid (402) until a test calls markPaid, and an unknown id gives
     * 404.
     */
    private static String simplePay(Map<String, String> form) throws Exception {
        Boolean paid = orders.get(stripVersion(form.getOrDefault("orderID", "")));
        JSONObject answer = paid == null ? json("msg_code", 404, "msg_content", "no such order")
                : paid ? json("msg_code", 200, "msg_content", "paid") : json("msg_code", 402, "msg_content", "unpaid");
        return answer.toString();
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] body = fileOverrides.get(name);
        if (body == null && !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.equals("..")) {
            Path file = Path.of(System.getProperty("stubserver.files", "stubs/files"), name);
            if (Files.isRegularFile(file)) body = Files.readAllBytes(file);
        }
        System.out.println("StubServer GET /files/" + name + " -> " + (body == null ? "404" : body.length + " bytes"));
        if (body == null) {
            send(ex, 404, "text/plain", "no such file");
            return;
        }
        String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".json") ? "application/json"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, body);
    }

    private static boolean verify(String content, String sign) {
        try {
            java.security.PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.getMimeDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String stripVersion(String orderId) {
        int hash = orderId == null ? -1 : orderId.indexOf('#');
        return hash < 0 ? String.valueOf(orderId) : orderId.substring(0, hash);
    }

    private static JSONObject json(Object... keysAndValues) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
