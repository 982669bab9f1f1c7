// A plain stand-in for the game's server; it is not the real game server. It runs on this machine
// for tests and local runs, answers the app's API calls from what the app sends, serves plain
// pages and a websocket, and keeps what it received in public fields.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.CryptoUtil;


public class GameServer {

    /** A registered player, kept in memory only. */
    public static class Player {
        public final long enid;
        public final String name;
        public final String secret;
        public final String deviceId;
        public volatile String vid;
        public volatile int lcode;
        public volatile int actionCount;
        public volatile int inviteCount;
        /** A banned player's check-in is refused with status 3. */
        public volatile boolean banned;

        Player(long enid, String name, String secret, String deviceId, String vid) {
            this.enid = enid;
            this.name = name;
            this.secret = secret;
            this.deviceId = deviceId;
            this.vid = vid;
        }
    }

    static final String NEW_USER = "newuser";
    static final String NEW_USER_SECRET = "ap here to begin ";

    /** Store items handed out in every player's "iappr": {iapid, respect_points, product_id}. */
    static final Object[][] STORE_ITEMS = {
            {1, 100, "respect_100"}, {2, 550, "respect_550"}, {3, 1200, "respect_1200"}};
    /** The Play test product the app adds to its store list in debug builds. */
    static final String TEST_PRODUCT = "android.test.purchased";

    public final Map<Long, Player> players = new ConcurrentHashMap<>();
    /** Decrypted check-in documents, in arrival order. */
    public final List<JSONObject> checkins = Collections.synchronizedList(new ArrayList<>());
    /** Decrypted location reports ("l" of /api/player/loc). */
    public final List<JSONObject> locations = Collections.synchronizedList(new ArrayList<>());
    /** Form parameters of each call, plus "player" = the signing consumer key. */
    public final List<Map<String, String>> licenceReports = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> pushTokens = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> rewards = Collections.synchronizedList(new ArrayList<>());
    /** Decrypted purchases that were credited (status 1). */
    public final List<JSONObject> verifiedPurchases = Collections.synchronizedList(new ArrayList<>());
    /** Text frames the app sent over the websocket. */
    public final List<String> wsReceived = Collections.synchronizedList(new ArrayList<>());
    /** "METHOD /path?query" of every HTTP request. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The User-Agent and, when sent, the Cookie header of every HTTP request. */
    public final List<String> userAgents = Collections.synchronizedList(new ArrayList<>());
    public final List<String> cookies = Collections.synchronizedList(new ArrayList<>());
    /** While set, every API call answers HTTP 503. */
    public volatile boolean maintenance;
    /** When set, a check-in from any other app version is told to upgrade (status 4). */
    public volatile String requiredVersion;
    /** While set, the encrypted player data of a check-in reply is cut short. */
    public volatile boolean cutPlayerData;

    private final byte[] keyOne;
    private final byte[] keyTwo;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextEnid = new AtomicLong(1001);
    private final AtomicLong nextTid = new AtomicLong(1);
    private final Set<String> creditedOrders = ConcurrentHashMap.newKeySet();
    private HttpServer http;
    private ExecutorService executor;
    private NewsSocket socket;
    private int port;

    /** keyOne is the 16-byte IV, keyTwo the 32-byte AES and checksum key. */
    public GameServer(byte[] keyOne, byte[] keyTwo) {
        this.keyOne = keyOne.clone();
        this.keyTwo = keyTwo.clone();
    }

    /** HTTP on 127.0.0.1:port, websocket on 127.0.0.1:port+1; port 0 picks a free pair. */
    public void start(int port) throws IOException, InterruptedException {
        this.port = port == 0 ? freePortPair() : port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", this.port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        socket = new NewsSocket(this, new InetSocketAddress("127.0.0.1", this.port + 1));
        socket.startAndWait();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public void stop() throws InterruptedException {
        if (socket != null) {
            socket.stop(1000);
        }
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
        }
    }

    private static int freePortPair() throws IOException {
        for (int i = 0; i < 50; i++) {
            int p;
            try (ServerSocket first = new ServerSocket(0)) {
                p = first.getLocalPort();
            }
            if (p < 65535 && isFree(p) && isFree(p + 1)) {
                return p;
            }
        }
        throw new IOException("No free pair of ports");
    }

    private static boolean isFree(int p) {
        try (ServerSocket s = new ServerSocket(p, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            requests.add(method + " " + ex.getRequestURI());
            userAgents.add(String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
            if (ex.getRequestHeaders().containsKey("Cookie")) {
                cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
            }
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            Map<String, String> body = parseForm(
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (path.startsWith("/api/")) {
                handleApi(ex, method, path, query, body);
                return;
            }
            String html = "GET".equals(method) || "POST".equals(method) ? Pages.render(path, query) : null;
            if (html == null) {
                send(ex, 404, "text/plain; charset=utf-8", "Not found");
            } else {
                send(ex, 200, "text/html; charset=utf-8", html);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", "Server error: " + e);
        }
    }

    private void handleApi(HttpExchange ex, String method, String path, Map<String, String> query,
                           Map<String, String> body) throws Exception {
        if (maintenance) {
            send(ex, 503, "text/plain; charset=utf-8", "Down for maintenance");
            return;
        }
        if (path.equals("/api/checkin")) {
            if (!ex.getRequestHeaders().containsKey("Cookie")) {
                ex.getResponseHeaders().add("Set-Cookie", "twsid=" + UUID.randomUUID() + "; Path=/; Max-Age=86400");
            }
            sendJson(ex, checkin(body));
            return;
        }
        List<String> signed = List.of("/api/register", "/api/lcns", "/api/push/register", "/api/flurry/reward",
                "/api/player/loc", "/api/store/verify", "/api/map/", "/api/map/geocoder");
        if (!signed.contains(path)) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        String header = ex.getRequestHeaders().getFirst("X-Twauth");
        if (header == null) {
            header = ex.getRequestHeaders().getFirst("Authorization");
        }
        Map<String, String> params = new LinkedHashMap<>(query);
        params.putAll(body);
        String who = OAuthCheck.verify(this, header, method, "http",
                ex.getRequestHeaders().getFirst("Host"), path, params);
        if (who == null) {
            send(ex, 401, "text/plain; charset=utf-8", "Bad or missing signature");
            return;
        }
        Map<String, String> record = new LinkedHashMap<>(body);
        record.put("player", who);
        switch (path) {
            case "/api/register":
                sendJson(ex, register(body));
                break;
            case "/api/lcns":
                licenceReports.add(record);
                Player p = playerFor(who);
                if (p != null) {
                    p.lcode = parseInt(body.get("code"), 0);
                }
                sendJson(ex, reply(1, "OK", null));
                break;
            case "/api/push/register":
                pushTokens.add(record);
                sendJson(ex, reply(1, "OK", null));
                break;
            case "/api/flurry/reward":
                rewards.add(record);
                sendJson(ex, reply(1, "OK", null));
                break;
            case "/api/player/loc":
                sendJson(ex, location(body));
                break;
            case "/api/store/verify":
                sendJson(ex, verify(body));
                break;
            case "/api/map/":
                send(ex, 200, "application/json; charset=utf-8", MapData.answer(query));
                break;
            default: // "/api/map/geocoder"
                sendJson(ex, MapData.revgeo(query));
        }
    }

    private JSONObject checkin(Map<String, String> body) throws JSONException {
        JSONObject doc;
        try {
            doc = new JSONObject(decryptText(body.get("checkin_data")));
        } catch (Exception e) {
            return reply(3, "Bad request", null);
        }
        checkins.add(doc);
        JSONObject device = doc.optJSONObject("device_info");
        JSONObject install = doc.optJSONObject("install_info");
        String vid = device == null ? "" : device.optString("vid");
        boolean returning = doc.has("player_enid");
        long enid = doc.optLong("player_enid", 0);
        String raw = (install == null ? 1 : install.optInt("appid", 1)) + "|"
                + (returning ? Long.toString(enid) : "") + "|" + vid + "|" + doc.optLong("time");
        if (!checksum(raw).equals(doc.optString("cs"))) {
            return reply(3, "Bad checksum", null);
        }
        String version = install == null ? "" : install.optString("appversion");
        if (requiredVersion != null && !requiredVersion.equals(version)) {
            return reply(4, "Version " + requiredVersion + " is required; you have " + version + ".", null);
        }
        Player player = returning ? players.get(enid) : null;
        if (player == null) {
            player = playerForVid(vid);
        }
        if (player == null) {
            return reply(2, "New player", null);
        }
        if (player.banned) {
            return reply(3, "Player " + player.name + " has been banned", null);
        }
        JSONObject data = loginData(player);
        if (cutPlayerData) {
            data.put("cdata", data.getString("cdata").substring(0, 10));
        }
        return reply(1, "OK", data);
    }

    private JSONObject register(Map<String, String> body) throws Exception {
        String name = body.get("name") == null ? "" : body.get("name").trim();
        if (name.isEmpty()) {
            return reply(3, "Please enter a name", null);
        }
        byte[] secretBytes = new byte[12];
        random.nextBytes(secretBytes);
        Player player = new Player(nextEnid.getAndIncrement(), name,
                Base64.getUrlEncoder().withoutPadding().encodeToString(secretBytes),
                UUID.randomUUID().toString(), body.get("vid"));
        players.put(player.enid, player);
        return reply(1, "Welcome, " + name, loginData(player));
    }

    private JSONObject loginData(Player player) throws JSONException {
        JSONArray items = new JSONArray();
        for (Object[] item : STORE_ITEMS) {
            items.put(new JSONObject().put("iapid", item[0]).put("respect_points", item[1])
                    .put("product_id", item[2]));
        }
        JSONObject user = new JSONObject()
                .put("player_enid", player.enid)
                .put("secret", player.secret)
                .put("device_id", player.deviceId)
                .put("apns_token", "")
                .put("apns_hash", 0)
                .put("lcode", player.lcode)
                .put("gf_ad_status", 0)
                .put("iappr", items)
                .put("action_count", player.actionCount)
                .put("invite_count", player.inviteCount);
        try {
            return new JSONObject().put("cdata", encryptText(user.toString()));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject location(Map<String, String> body) throws JSONException {
        try {
            locations.add(new JSONObject(decryptText(body.get("l"))));
        } catch (Exception e) {
            return reply(3, "Bad request", null);
        }
        return reply(1, "OK", null);
    }

    private JSONObject verify(Map<String, String> body) throws JSONException {
        JSONObject purchase;
        try {
            purchase = new JSONObject(decryptText(body.get("rdata")));
        } catch (Exception e) {
            return reply(3, "Bad request", null);
        }
        String orderId = purchase.optString("orderId");
        String productId = purchase.optString("productId");
        String raw = orderId + "|" + productId + "|" + purchase.optString("developerPayload") + "|"
                + purchase.optLong("player_enid") + "|" + purchase.optLong("purchaseTime");
        if (!checksum(raw).equals(purchase.optString("cs"))) {
            return reply(0, "Bad signature", null);
        }
        boolean known = TEST_PRODUCT.equals(productId);
        for (Object[] item : STORE_ITEMS) {
            known |= item[2].equals(productId);
        }
        if (!known) {
            return reply(6, "Nonexistent Product", null);
        }
        if (!creditedOrders.add(orderId)) {
            return reply(5, "Already Credited", null);
        }
        verifiedPurchases.add(purchase);
        return reply(1, "Success!", new JSONObject().put("tid", nextTid.getAndIncrement()));
    }

    static JSONObject reply(int status, String message, JSONObject data) throws JSONException {
        return new JSONObject().put("status", status).put("message", message)
                .put("data", data == null ? new JSONObject() : data);
    }

    private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(name, value);
        }
        return out;
    }

    static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // ---- players and keys ----

    Player playerFor(String consumerKey) {
        try {
            return players.get(Long.parseLong(consumerKey));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Player playerForVid(String vid) {
        for (Player p : players.values()) {
            if (vid != null && !vid.isEmpty() && vid.equals(p.vid)) {
                return p;
            }
        }
        return null;
    }

    /** The secret a consumer key signs with, or null for an unknown key. */
    String secretFor(String consumerKey) {
        if (NEW_USER.equals(consumerKey)) {
            return NEW_USER_SECRET;
        }
        Player p = playerFor(consumerKey);
        return p == null ? null : p.secret;
    }

    // ---- the app's own crypto scheme (CryptoUtil) with the keys it was given ----

    String decryptText(String base64) throws GeneralSecurityException {
        return new String(CryptoUtil.decrypt(keyOne, keyTwo, Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    String encryptText(String text) throws GeneralSecurityException {
        return Base64.getEncoder().encodeToString(CryptoUtil.encrypt(keyOne, keyTwo, text.getBytes(StandardCharsets.UTF_8)));
    }

    String checksum(String text) {
        return CryptoUtil.computeChecksum(keyTwo, text);
    }
}
