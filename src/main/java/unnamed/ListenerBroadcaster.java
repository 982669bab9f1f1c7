/*
 * Fans each socket event out to a list of SocketListener objects, passing the owning WebSocket as
 * the first argument of every callback. Each notify method loops over a snapshot from
 * snapshotListeners(), which copies the list under its lock only after addListener or
 * removeListener has changed it. Every callback runs in its own try block, so a throwing listener
 * is reported through handleListenerError and the remaining listeners are still called. The
 * listener list is the shared state, guarded by synchronizing on the list itself.
 */
package unnamed;

import com.neovisionaries.ws.client.ThreadType;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Forwards socket events to every registered listener. An error thrown by a listener is
 * passed to that listener's error callback.
 */
public class ListenerBroadcaster {
	/**
	 * Registration order is call order; a listener added twice is stored and called twice, and
	 * remove() drops only its first occurrence.
	 */
	public final List<SocketListener> listeners = new ArrayList<>();
	//  copy of the listener list, rebuilt on demand after the list has changed
	public boolean snapshotStale = true;
	/**
	 * Read and replaced only inside the lock on listeners; null until the first
	 * snapshotListeners() call, which the initial true stale flag forces to build it.
	 */
	public List<SocketListener> snapshot;
	/**
	 * Passed unchanged as the socket argument of every listener callback.
	 */
	public final WebSocket owner;


	public ListenerBroadcaster(WebSocket owner) {
		this.owner = owner;
	}

	public void notifyThreadCreated(ThreadType threadType, Thread thread) {
		// Looping over the snapshot rather than the live list means a listener that adds or
		// removes listeners during its callback changes only later notifications and cannot
		// disturb this loop.
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onThreadCreated(owner, threadType, thread);
			} catch (Throwable t) {
				// Catching Throwable lets the remaining listeners run even after one throws,
				// including Errors.
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyThreadStarted(ThreadType threadType, Thread thread) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onThreadStarted(owner, threadType, thread);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyThreadStopped(ThreadType threadType, Thread thread) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onThreadStopped(owner, threadType, thread);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	/**
	 * An exception thrown by a listener here goes to handleListenerError, not back to the caller.
	 */
	public void notifyError(WebSocketException wse) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onError(owner, wse);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	/**
	 * Returns the same list object between changes, so consecutive notifications share one copy;
	 * the copy is made while holding the lock, keeping it consistent with concurrent add and
	 * remove calls.
	 */
	public final List<SocketListener> snapshotListeners() {
		//  copy the list of listeners only when it has changed
		synchronized (this.listeners) {
			if (snapshotStale) {
				// A fresh list each time, so lists already handed to running loops stay unchanged.
				ArrayList<SocketListener> newSnap = new ArrayList<>(listeners.size());
				for (SocketListener listener : listeners) {
					newSnap.add(listener);
				}

				snapshotStale = false;
				snapshot = newSnap;
				return newSnap;
			} else {
				return snapshot;
			}
		}


	}

	/**
	 * A null listener is ignored; removing one that is not registered leaves the stale flag alone,
	 * so the next notification reuses the existing snapshot.
	 */
	public void removeListener(SocketListener listener) {

		if (listener == null)
			return;

		synchronized (this.listeners) {
			if (listeners.remove(listener))
				snapshotStale = true;
		}
	}

	/**
	 * Null is ignored; duplicates are not checked.
	 */
	public void addListener(SocketListener listener) {
		if (listener == null)
			return;

		synchronized (this.listeners) {
			listeners.add(listener);
			// Marks the snapshot stale so the next notification copies the list with the new
			// listener.
			snapshotStale = true;
		}
	}

	/**
	 * Reports a listener's exception back to that same listener through onCallbackError.
	 */
	public final void handleListenerError(SocketListener listener, Throwable cause) {

		// Swallowing here keeps a throwing error callback from escaping a notify loop and skipping
		// the listeners after it.
		try {
			listener.onCallbackError(this.owner, cause);
		} catch (Throwable t) {
			// Ignore an error thrown by the error callback.
		}
	}

	public void notifyFrameSent(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameSent(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	/**
	 * The same byte array goes to every listener in turn, so changes one listener makes to it are
	 * seen by the ones called after it.
	 */
	public void notifyBinaryMessage(byte[] binary) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onBinaryMessage(owner, binary);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameSending(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameSending(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyConnectError(WebSocketException wse) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onConnectError(owner, wse);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyConnected(Map<String, List<String>> headers) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onConnected(owner, headers);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameReceived(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameReceived(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameTransition(WebSocketFrame from, WebSocketFrame to, boolean flag) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameTransition(owner, from, to, flag);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyMessageError(WebSocketException cause) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onMessageError(owner, cause);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyPingFrame(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onPingFrame(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameError(WebSocketException wse, WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameError(owner, wse, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyTextFrame(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onTextFrame(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyPongFrame(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onPongFrame(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyBinaryError(WebSocketException wse, byte[] data) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onBinaryError(owner, wse, data);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	/**
	 * The frames list is handed to each listener as is, not copied.
	 */
	public void notifySendFrameError(WebSocketException cause, List<WebSocketFrame> frames) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onSendFrameError(owner, cause, frames);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameSentEnd(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameSentEnd(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameSentLater(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameSentLater(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameSendFailed(WebSocketException cause, WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameSendFailed(owner, cause, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifySendingDone(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onSendingDone(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	/**
	 * The tag and headers reach each listener as the same objects, so a listener that modifies
	 * them affects those called after it.
	 */
	public void notifyHeaderProblem(String tag, List<String[]> headers) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onHeaderProblem(owner, tag, headers);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	/**
	 * Like the other notify methods, this runs on the caller's thread, calling listeners
	 * synchronously one after another.
	 */
	public void notifyStateChanged(WebSocketState state) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onStateChanged(owner, state);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyFrameDispatch(WebSocketFrame frame) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onFrameDispatch(owner, frame);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyTextSent(String text) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onTextSent(owner, text);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyBinaryUnsent(byte[] data) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onBinaryUnsent(owner, data);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}

	public void notifyBinaryFailed(WebSocketException cause, byte[] data) {
		for (SocketListener listener : snapshotListeners()) {
			try {
				listener.onBinaryFailed(owner, cause, data);
			} catch (Throwable t) {
				handleListenerError(listener, t);
			}
		}
	}
}
