// A plain stand-in for the game's server; it is not the real game server. This part is the
// real-time news websocket: it checks the signed upgrade request, sends the session message on
// open, echoes each text it gets back as a news event, and closes when asked to.
package standin.server;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class NewsSocket extends WebSocketServer {
    private final GameServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    NewsSocket(GameServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
    }

    void startAndWait() throws IOException, InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS) || startError != null) {
            throw new IOException("Websocket did not start", startError);
        }
    }

    /** Refuses an upgrade without a user agent or without a matching signature. */
    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
                                                                      ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        if (request.getFieldValue("User-Agent").isEmpty()) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Missing user agent");
        }
        URI uri = URI.create(request.getResourceDescriptor());
        String header = request.getFieldValue("X-Twauth");
        if (header.isEmpty()) {
            header = request.getFieldValue("Authorization");
        }
        // The app may sign the ws:// address or the matching http:// one.
        for (String scheme : new String[]{"ws", "wss", "http", "https"}) {
            String who = OAuthCheck.verify(server, header, "GET", scheme, request.getFieldValue("Host"),
                    uri.getPath(), GameServer.parseForm(uri.getRawQuery()));
            if (who != null) {
                conn.setAttachment(who);
                return builder;
            }
        }
        throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Bad or missing signature");
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String who = conn.getAttachment();
        GameServer.Player player = server.playerFor(who);
        try {
            conn.send(new JSONObject().put("type", "session")
                    .put("player_enid", player == null ? 0 : player.enid)
                    .put("ts", System.currentTimeMillis() / 1000).toString());
        } catch (JSONException e) {
            conn.close(CloseFrame.UNEXPECTED_CONDITION, e.getMessage());
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        server.wsReceived.add(message);
        try {
            JSONObject sent = new JSONObject(message);
            if ("close".equals(sent.optString("type"))) {
                conn.close(sent.optInt("code", CloseFrame.NORMAL), sent.optString("reason"));
                return;
            }
            conn.send(new JSONObject().put("type", "news").put("data", sent).toString());
        } catch (JSONException e) {
            conn.send("{\"type\":\"news\",\"data\":" + JSONObject.quote(message) + "}");
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
