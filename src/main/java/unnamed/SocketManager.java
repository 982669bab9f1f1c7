/*
 * Singleton that owns at most one websocket and passes its events on to SocketEventListeners. It
 * observes UserSession, so a login or returning-player event starts a connection. connect,
 * disconnect and refresh are synchronized on the instance and never interleave, while socket and
 * session are volatile so other threads see their latest values. The Events adapter handles the
 * library's callbacks and posts only the status update to the main looper.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.net.Uri;

import com.android.volley.Request;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketCloseCode;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.solrito.turfwars.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The real-time news socket. It connects only for a checked-in player (ssOK, uaYes), to the
 * server's websocket on the port after the base URL's, signed like every other request. Text
 * messages are JSON objects; the one of type "session" is kept and also drains the pages
 * waiting for status.
 */
public class SocketManager implements Observer {
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot create two
     * managers.
     */
    static SocketManager instance;

    /**
     * Assigned before connectAsynchronously is called, so disconnect can reach a socket that is
     * still connecting; null after disconnect.
     */
    public volatile WebSocket socket;
    public volatile JSONObject session;
    /**
     * Copy-on-write, so callbacks can iterate while other threads add or remove listeners, without
     * a ConcurrentModificationException.
     */
    public final List<SocketEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; used to run WebViewFragment.setStatusJSON on the UI thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data of every notification must be a UserSession.AuthEvent, or this cast throws
        // ClassCastException; any other login state leaves the socket as it is.
        UserSession.AuthEvent event = (UserSession.AuthEvent) data;
        if (event.state == UserSession.AuthEvent.LoginState.RETURNING_PLAYER
                || event.state == UserSession.AuthEvent.LoginState.LOGGEDIN) {
            connect();
        }
    }

    public static String getSocketUrl() {
        Uri base = Uri.parse(ApiClient.getInstance().getBaseUrl());
        int port = base.getPort() > 0 ? base.getPort() : ("https".equals(base.getScheme()) ? 443 : 80);
        return ("https".equals(base.getScheme()) ? "wss" : "ws") + "://" + base.getHost() + ":" + (port + 1) + "/ws";
    }

    public void connect() {
        // A plain connect keeps an open socket and reports nothing when the player may not
        // connect.
        connect(false, false);
    }

    /**
     * @param reconnect drop an open socket and connect anew
     * @param report    tell the listeners when the player may not connect
     */
    public synchronized void connect(boolean reconnect, boolean report) {
        UserSession userSession = UserSession.getInstance();
        // Both checks must pass; with report false, the caller gets no sign that no connection was
        // made.
        if (userSession.sessionState != SessionState.ssOK || userSession.accountStatus != AccountStatus.uaYes) {
            if (report) {
                for (SocketEventListener l : listeners) {
                    l.onSocketError("Not logged in");
                }
            }
            return;
        }
        if (socket != null) {
            // A socket in any state except CLOSED, including one still connecting, is kept unless
            // reconnect asks for a new one.
            if (!reconnect && socket.getState() != WebSocketState.CLOSED) {
                return;
            }
            // The old socket is dropped before its replacement is built; anything its Events
            // adapter still reports goes to the same listeners.
            socket.disconnect();
        }
        try {
            String url = getSocketUrl();
            // The connection timeout is 5000 ms; the URL and both headers are fixed before
            // connecting.
            WebSocket ws = new WebSocketFactory().setConnectionTimeout(5000).createSocket(url);
            ws.addHeader("User-Agent", OAuthStringRequest.userAgent);
            // The auth header signs a GET of this exact socket URL with no body, so it must be the
            // URL the socket connects to.
            ws.addHeader("X-Twauth", OAuthStringRequest.buildOAuthHeader(Request.Method.GET, url, null));
            // Each socket gets a new Events, but all of them write to the shared session and
            // listeners.
            ws.addListener(new Events());
            socket = ws;
            ws.connectAsynchronously();
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            for (SocketEventListener l : listeners) {
                l.onSocketError(String.valueOf(e.getMessage()));
            }
        }
    }

    public synchronized void disconnect() {
        // Uses the NORMAL close code and no reason.
        disconnect(WebSocketCloseCode.NORMAL, null);
    }

    public synchronized void disconnect(int code, String reason) {
        if (socket != null) {
            socket.disconnect(code, reason);
            // Cleared so the next connect builds a new socket instead of checking a stale one.
            socket = null;
        }
    }

    public synchronized void refresh(boolean reconnect, boolean report) {
        // disconnect clears socket first, so connect builds a new socket whenever the player may
        // connect, whatever reconnect is.
        disconnect();
        connect(reconnect, report);
    }

    public void addListener(SocketEventListener listener) {
        // Skips a listener that is already registered, so each listener gets every event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(SocketEventListener listener) {
        listeners.remove(listener);
    }

    public JSONObject getSession() {
        return session;
    }

    /** The "news" channel is the news tab's badge (tab 1). */
    public void setBadge(int value, String channel) {
        MainActivity activity = MainActivity.getInstance();
        if ("news".equals(channel) && activity != null && activity.getScreenManager() != null) {
            // Other channels, or a missing activity or screen manager, leave the badges untouched.
            activity.getScreenManager().setTabBadgeValue(1, value);
        }
    }

    final class Events extends WebSocketAdapter {
        @Override
        public void onTextMessage(WebSocket ws, String text) {
            final JSONObject message;
            try {
                // Text that is not JSON is logged and dropped; listeners never see it.
                message = new JSONObject(text);
            } catch (JSONException e) {
                ErrorLogger.getInstance().logException(e);
                return;
            }
            // optString gives "" when type is missing, so such messages go to onMessageReceived.
            if ("session".equals(message.optString("type"))) {
                // Stored before the listeners run, so getSession called inside onSessionOpened
                // already returns this message.
                session = message;
                for (SocketEventListener l : listeners) {
                    l.onSessionOpened(message);
                }
                // Posted, so setStatusJSON runs later on the main looper instead of on this
                // callback's thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        WebViewFragment.setStatusJSON(message);
                    }
                });
            } else {
                for (SocketEventListener l : listeners) {
                    l.onMessageReceived(message);
                }
            }
        }

        @Override
        public void onDisconnected(WebSocket ws, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                                   boolean closedByServer) {
            // The close frame comes from whichever side closed: a server close with code 1001 and
            // no reason reports 1001 and "". With no frame, the code is NORMAL.
            WebSocketFrame frame = closedByServer ? serverCloseFrame : clientCloseFrame;
            int code = frame != null ? frame.getCloseCode() : WebSocketCloseCode.NORMAL;
            String reason = frame != null && frame.getCloseReason() != null ? frame.getCloseReason() : "";
            for (SocketEventListener l : listeners) {
                l.onSocketClosed(code, reason, !closedByServer);
            }
        }

        @Override
        public void onError(WebSocket ws, WebSocketException e) {
            for (SocketEventListener l : listeners) {
                l.onSocketError(String.valueOf(e.getMessage()));
            }
        }

        @Override
        public void onConnected(WebSocket ws, Map<String, List<String>> headers) {
        }
    }
}
