/*
 * Callbacks that SocketManager calls on each listener in its list, in registration order.
 */
package unnamed;

import org.json.JSONObject;

/**
 * Receives the real-time socket's events from SocketManager.
 */
public interface SocketEventListener {
    void onSocketError(String message);

    /**
     * appEvent is true when the app closed the socket; SocketManager passes !closedByServer here.
     */
    void onSocketClosed(int code, String reason, boolean appEvent);

    void onSessionOpened(JSONObject session);

    void onMessageReceived(JSONObject message);
}
