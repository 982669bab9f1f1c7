/*
 * Full set of websocket callbacks a listener can implement: thread lifecycle, connection,
 * frame-level and message-level events, and state changes. Every method takes the WebSocket it
 * concerns as its first argument, so one listener can serve several sockets. Each method declares
 * throws Exception, so an implementation can let checked exceptions escape instead of wrapping
 * them.
 */
package unnamed;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.List;
import java.util.Map;

/**
 * Receives a websocket's events from ListenerBroadcaster. What a method throws is passed to
 * onCallbackError.
 */
public interface SocketListener {
    /**
     * The thread callbacks pass the ThreadType and the Thread itself, so a listener can tell the
     * socket's workers apart.
     */
    void onThreadCreated(WebSocket ws, ThreadType type, Thread thread) throws Exception;

    void onThreadStarted(WebSocket ws, ThreadType type, Thread thread) throws Exception;

    void onThreadStopped(WebSocket ws, ThreadType type, Thread thread) throws Exception;

    void onError(WebSocket ws, WebSocketException cause) throws Exception;

    void onCallbackError(WebSocket ws, Throwable cause) throws Exception;

    void onConnectError(WebSocket ws, WebSocketException cause) throws Exception;

    void onMessageError(WebSocket ws, WebSocketException cause) throws Exception;

    void onConnected(WebSocket ws, Map<String, List<String>> headers) throws Exception;

    void onFrameSent(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onFrameSending(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onFrameReceived(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onPingFrame(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onTextFrame(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onPongFrame(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onFrameSentEnd(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onFrameSentLater(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onSendingDone(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onFrameDispatch(WebSocket ws, WebSocketFrame frame) throws Exception;

    void onFrameTransition(WebSocket ws, WebSocketFrame from, WebSocketFrame to, boolean flag) throws Exception;

    void onFrameError(WebSocket ws, WebSocketException cause, WebSocketFrame frame) throws Exception;

    void onFrameSendFailed(WebSocket ws, WebSocketException cause, WebSocketFrame frame) throws Exception;

    /**
     * Unlike the other frame error callbacks, this one receives a list of frames instead of a
     * single frame.
     */
    void onSendFrameError(WebSocket ws, WebSocketException cause, List<WebSocketFrame> frames) throws Exception;

    /**
     * The binary callbacks receive the raw payload array; in the error variants it comes with the
     * WebSocketException.
     */
    void onBinaryMessage(WebSocket ws, byte[] binary) throws Exception;

    void onBinaryUnsent(WebSocket ws, byte[] data) throws Exception;

    void onBinaryError(WebSocket ws, WebSocketException cause, byte[] data) throws Exception;

    void onBinaryFailed(WebSocket ws, WebSocketException cause, byte[] data) throws Exception;

    void onHeaderProblem(WebSocket ws, String tag, List<String[]> headers) throws Exception;

    /**
     * Receives the new WebSocketState; SocketManager.connect compares a socket's state with CLOSED
     * to decide whether to build a new socket.
     */
    void onStateChanged(WebSocket ws, WebSocketState state) throws Exception;

    void onTextSent(WebSocket ws, String text) throws Exception;
}
