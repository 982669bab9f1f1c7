package unnamed;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web view fragment that forwards web socket events to the page's eventDispatcher script.
 */
public class WebSocketFragment extends WebViewFragment implements SocketEventListener {

	public HandlerThread workerThread;	//  background thread that dispatches socket events

	//  handler posting to the worker thread
	public Handler workerHandler = null;

	/**
	 * Runs dispatchOnce() on the worker thread, waiting first while dispatching is paused.
	 * The loop repeats until stopRequested is set.
	 */
	public abstract static class GatedDispatchTask implements Runnable {

		/**
		 * Lock and flag are static, so one pause or resume applies to every GatedDispatchTask of
		 * every fragment in the process.
		 */
		public static final Object pauseLock = new Object();
		public static boolean dispatchPaused;
		public boolean stopRequested = false;

		public static boolean isDispatchPaused() {
			synchronized (pauseLock) {
				return dispatchPaused;
			}
		}

		public static void pauseDispatch() {
			synchronized (pauseLock) {
				dispatchPaused = true;
			}
		}

		public static void resumeDispatch() {
			synchronized (pauseLock) {
				dispatchPaused = false;
				// Wakes the worker blocked in run(); setting the flag without notifying would
				// leave it waiting.
				pauseLock.notifyAll();
			}
		}

		@Override
		public void run() {
			// Each subclass sets stopRequested inside dispatchOnce(), so a posted task dispatches
			// once. A subclass that never sets it would keep the worker thread looping.
			while (!stopRequested) {
				synchronized (pauseLock) {
					// Re-checks after every wake-up. resumeDispatch() ends the wait; an interrupt,
					// sent when the fragment stops, drops this event and keeps the thread's
					// interrupt set so the tasks queued behind it end too. While a task waits here,
					// tasks posted later stay queued behind it in order.
					while (dispatchPaused) {
						try {
							pauseLock.wait();
						} catch (InterruptedException stopped) {
							Thread.currentThread().interrupt();
							return;
						}
					}
				}
				dispatchOnce();
			}
		}

		public abstract void dispatchOnce();
	}

	/**
	 *  Socket callbacks, pass the callback data on to the JS
	 */

	//  Socket callback: error while socket operating
	@Override
	public void onSocketError(final String error) {

		// Events that arrive while the worker thread is not alive, before onStart or after onStop,
		// are dropped and never reach the page.
		if (!workerThread.isAlive()) {
			return;
		}

		workerHandler.post(new GatedDispatchTask() {
			@Override
			public void dispatchOnce() {
				String dispatchMsg = "DISPATCH ERROR: " + stopRequested;

				final String socketMsg = error == null ? "Unknown Connection Error" : error;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						// Backslashes are escaped before quotes so the text fits in a
						// single-quoted JS literal. Example: it's becomes it\'s. In the other
						// order the backslash added for the quote would be doubled again.
						String callStr = String.format("eventDispatcher.onSocketError('%s')",
								socketMsg.replace("\\", "\\\\").replace("'", "\\'"));

						String[] scripts = {callStr};
						evaluateScripts(scripts);
					}
				});

				//  dispatch only once
				stopRequested = true;
			}
		});


	}

	//  Socket callback: socket was closed
	@Override
	public void onSocketClosed(final int code, final String reason, final boolean appEvent) {

		if (!workerThread.isAlive()) {
			return;
		}

		workerHandler.post(new GatedDispatchTask() {

			@Override
			public void dispatchOnce() {

				String dispatchMsg = "DISPATCH CLOSE: " + stopRequested;

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						final String closeReason = reason == null ? "(NULL REASON)" : reason;

						// Locale.US keeps the %d digits ASCII, whatever the device locale.
						String callStr = String.format(Locale.US, "eventDispatcher.onSocketClosed(%d, '%s', %s)",
								code, closeReason.replace("\\", "\\\\").replace("'", "\\'"), Boolean.toString(appEvent));

						String[] scripts = {callStr};
						evaluateScripts(scripts);
					}
				});

				//  dispatch only once
				stopRequested = true;
			}
		});
	}

	//  Socket callback: session opened
	@Override
	public void onSessionOpened(final JSONObject sessionData) {
		// sessionData must not be null; toString() is called before the liveness check.
		String sessionMsg = "WSSESSION: " + sessionData.toString();

		if (!workerThread.isAlive()) {
			return;
		}

		workerHandler.post(new GatedDispatchTask() {

			private void sendMessageToWebView() {

				// The session JSON text is inserted unquoted, as a JS object literal.
				String callStr = String.format("eventDispatcher.handleSessionMessage(%s)",
						sessionData.toString());

				// onSocketOpened() runs before handleSessionMessage(), in one evaluateScripts
				// call.
				String[] scripts = {"eventDispatcher.onSocketOpened()", callStr};
				evaluateScripts(scripts);
			}

			@Override
			public void dispatchOnce() {

				String dispatchMsg = "DISPATCH OPEN: " + stopRequested;

				Handler uiHandler = new Handler(Looper.getMainLooper());
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						sendMessageToWebView();
					}
				});

				stopRequested = true;
			}
		});
	}

	//  Socket callback: server sent message on socket
	@Override
	public void onMessageReceived(final JSONObject message) {

		if (!workerThread.isAlive()) {
			return;
		}

		workerHandler.post(new GatedDispatchTask() {

			@Override
			public void dispatchOnce() {

				// Setting the flag first has the same effect, because run() checks it only after
				// dispatchOnce() returns.
				stopRequested = true;

				String dispatchMsg = "DISPATCH RECV: " +
						message.toString().substring(0, Math.min(100, message.toString().length()));

				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {

						String callStr = String.format(Locale.US, "eventDispatcher.onReceiveMessage(%s)",
								message.toString());

						String[] scripts = {callStr};
						evaluateScripts(scripts);
					}});
			}
		});
	}


	public static WebSocketFragment newInstance(String url) {
		WebSocketFragment fragment = new WebSocketFragment();
		Bundle args = new Bundle();
		args.putString("curl", url);
		args.putBoolean("alon", true);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onStart() {
		String startMsg = "START " + currentUrl;

		// Start thread for dispatching socket events if needed
		if (workerThread == null || !workerThread.isAlive()) {
			// The new thread starts with dispatching paused, so events queue until the page sends
			// wsready.
			startWorkerThread();
		}

		//	register for socket events
		SocketManager.getInstance().addListener(this);

		super.onStart();
	}

	@Override
	public void onStop() {

		String stopMsg = "STOP " + currentUrl;
		//	pause dispatching of socket events
		wsNotReady();

		//	stop background thread
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Dispatching is paused first, so no further event reaches the page. quitSafely (API
			// 18+) still runs messages already due; quit() drops all pending ones.
			workerThread.quitSafely();
		} else {
			workerThread.quit();
		}
		// Wakes a task waiting for dispatch to resume, so the thread can end.
		workerThread.interrupt();

		//	Don't need to be notified of socket events anymore
		SocketManager.getInstance().removeListener(this);

		super.onStop();

	}

	//	client-initiated action on the websocket (ready, connect, disconnect, send) or a badge update
	@Override
	public void processClientAction(JSONObject actionReq) {
		try {
			// type and data are required, and a missing one throws and is logged below. subtype
			// defaults to "".
			String msgtype = actionReq.getString("type");
			String subType = actionReq.optString("subtype", "");
			JSONObject data = actionReq.getJSONObject("data");

			String actionMsg = getClass().toString() + " Process WSACTION: " + actionReq.toString();

			SocketManager sm = SocketManager.getInstance();

			// "rtnews" is matched case-sensitively and "evd" ignoring case. Unknown subtypes do
			// nothing.
			if (msgtype.equals("rtnews")) {
				switch (subType) {

					case "wsready":
						wsReady();
						break;

					case "wsconn":
						sm.connect(true, true);
						break;

					case "wsdisc": {
						// A missing code or reason throws JSONException, which is caught and
						// logged below.
						sm.disconnect(data.getInt("code"), data.getString("reason"));
					}
					break;

					case "wssend": {
						String sendMsg = "GOT SEND REQUEST, socket " + (sm.socket != null ? sm.socket.toString() : "NULL");
						if (sm.socket != null)
							sm.socket.sendText(data.toString());
					}
					break;

					//	no action
					case "wsnotready":
						break;
				}
			} else if (msgtype.equalsIgnoreCase("evd")) {
				if (data.getString("type").equals("badge")) {

					final int badgeValue = data.optInt("value", 0);
					final String channel = data.optString("channel", "news");

					String badgeMsg = "GOT BADGE REQUEST: " + badgeValue + ", chan " + channel;
					// setBadge runs on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							sm.setBadge(badgeValue, channel);
						}
					});
				}
			} else {
				super.processClientAction(actionReq);
			}
		} catch (JSONException e) {
			logger.logException(e);
			e.printStackTrace();
		}
	}

	//	pauses dispatching of socket events to the page
	@Override
	public void wsNotReady() {

		if (!GatedDispatchTask.isDispatchPaused()) {
			GatedDispatchTask.pauseDispatch();
		}
	}

	//	inverse of wsNotReady(): resumes dispatching once the page has finished displaying,
	//	then passes on the current session, if any
	@Override
	public void wsReady() {

		String readyMsg = "WSREADY, load state: " + loadState.toString();

		// Resumes only once the page has finished display; otherwise a later wsready is needed.
		// The session is replayed either way and may queue behind paused tasks.
		if (loadState == WebViewState.wvFinishedDisplay && GatedDispatchTask.isDispatchPaused()) {
			GatedDispatchTask.resumeDispatch();
		}

		JSONObject session = SocketManager.getInstance().getSession();
		if (session != null)
			onSessionOpened(session);
	}

	//  create and run a new worker thread and its handler, with dispatching paused

	public final void startWorkerThread() {
		// The flag is set before the thread exists, so the first posted task already waits.
		// Because the flag is static, this also pauses other fragments' workers.
		GatedDispatchTask.pauseDispatch();
		workerThread = new HandlerThread("com.example.game.wsHandler");
		workerThread.start();
		workerHandler = new Handler(workerThread.getLooper());
	}
}
