/*
 * Tests the news tab's WebSocketFragment and the SocketManager against the server's websocket. A
 * registered WebView shadow records every evaluated script so tests can search for eventDispatcher
 * calls, act plays the page's side through the android JavaScript interface, and listen attaches a
 * SocketEventListener that records errors and messages. Tests check what the server received, what
 * listeners heard and which scripts ran, polling with waitFor because socket traffic arrives on
 * other threads.
 */
package unnamed;

import android.os.HandlerThread;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solrito.turfwars.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news page's real-time socket, played against the stand-in server's websocket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsSocketTest.RecordingWebView.class)
public class NewsSocketTest extends AppTestSupport {
    /** Keeps every script a WebView is given; Robolectric's own shadow keeps only the last. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * A copy-on-write list, so streaming over it while more scripts are added cannot throw.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Calling super keeps Robolectric's own last-script bookkeeping intact.
            super.evaluateJavascript(script, callback);
        }
    }

    static List<String> scripts(WebViewFragment page) {
        // Shadow.extract yields a RecordingWebView because the class's Config registers it as the
        // WebView shadow.
        return ((RecordingWebView) Shadow.extract(page.webView)).scripts;
    }

    /** The page calls window.android.clientAction, as its script would. */
    static void act(WebViewFragment page, String json) throws Exception {
        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).clientAction(new JSONObject(json).toString());
    }

    /** The player opens the News tab; its page is handed to the WebView but has not finished. */
    WebSocketFragment openNews() throws Exception {
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();
        // Tab 1 is news; the state wvPreparingDisplay means its page has been handed over but has
        // not finished loading.
        app.get().getScreenManager().selectTab(1);
        WebSocketFragment news = (WebSocketFragment) app.get().getScreenManager().getTabFragment(1);
        AppTestSupport.waitFor("the news page and the socket's session", () -> news.loadState == WebViewState.wvPreparingDisplay
                && SocketManager.getInstance().getSession() != null);
        return news;
    }

    /** What the socket tells its listeners, heard by a listener added after the app's own. */
    static List<String> listen() {
        List<String> heard = new CopyOnWriteArrayList<>();
        // Being added later, this listener hears each event after the app's own listeners do.
        SocketManager.getInstance().addListener(new SocketEventListener() {
            public void onSocketError(String error) {
                heard.add("error " + error);
            }

            public void onSocketClosed(int code, String reason, boolean appEvent) {
            }

            public void onSessionOpened(JSONObject session) {
            }

            public void onMessageReceived(JSONObject message) {
                heard.add("message " + message);
            }
        });
        return heard;
    }

    /**
     * Matches by prefix, since a script may carry more after the call being looked for.
     */
    static boolean has(WebViewFragment page, String script) {
        return scripts(page).stream().anyMatch(s -> s.startsWith(script));
    }

    @Test
    public void pageSendReachesTheServerAndItsEchoReachesThePageOnlyOnceReady() throws Exception {
        WebSocketFragment news = openNews();
        List<String> heard = listen();
        // org.json accepts the unquoted keys and single quotes here, and act re-serialises them as
        // strict JSON.
        act(news, "{type:'rtnews',subtype:'wssend',data:{headline:'Turf taken'}}");
        // Only the data object is sent to the server, not the action wrapper.
        AppTestSupport.waitFor("the server to get the text", () -> server.wsReceived.contains("{\"headline\":\"Turf taken\"}"));
        // The news fragment hears of the echo before this later listener does.
        AppTestSupport.waitFor("the echo", () -> heard.contains("message {\"type\":\"news\",\"data\":{\"headline\":\"Turf taken\"}}"));
        // wsready arrives before the page has finished loading; after 300 ms and an idle looper no
        // eventDispatcher script has run, so events are held back.
        act(news, "{type:'rtnews',subtype:'wsready',data:{}}");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(scripts(news).toString(), scripts(news).stream().anyMatch(s -> s.contains("eventDispatcher")));

        // Once loading finishes, both the held echo and the session are delivered to the page.
        AppTestSupport.finishPageLoads(app.get());
        AppTestSupport.waitFor("the news event on the page", () -> has(news, "eventDispatcher.onReceiveMessage({\"type\":\"news\",\"data\":{\"headline\":\"Turf taken\"}})"));
        AppTestSupport.waitFor("the session on the page", () -> has(news, "eventDispatcher.onSocketOpened();eventDispatcher.handleSessionMessage({\"type\":\"session\",\"player_enid\":"
                + UserSession.getInstance().playerEnid));
    }

    @Test
    public void stoppingWhileAnEventWaitsEndsTheDispatchThreadAndAStartMakesANewOne() throws Exception {
        WebSocketFragment news = openNews();
        List<String> heard = listen();
        act(news, "{type:'rtnews',subtype:'wssend',data:{headline:'Turf taken'}}");
        AppTestSupport.waitFor("the echo, waiting for the page", () -> !heard.isEmpty());
        // The dispatch thread is captured while an event waits for the page; stopping must end it
        // within the 2 s join, and starting again must create a new thread.
        HandlerThread waiting = news.workerThread;
        app.pause().stop();
        waiting.join(2000);
        assertFalse(waiting.isAlive());
        app.start().resume();
        assertTrue(news.workerThread != waiting && news.workerThread.isAlive());
    }

    @Test
    public void badgeActionSetsTheNewsTabBadge() throws Exception {
        WebSocketFragment news = openNews();
        // An evd badge action on the news channel sets tab 1's badge to the given value.
        act(news, "{type:'evd',data:{type:'badge',value:4,channel:'news'}}");
        AppTestSupport.waitFor("the news tab's badge", () -> app.get().getScreenManager().tabViews[1].getBadgeValue() == 4);
    }

    @Test
    public void closesReachThePageWithCodeReasonAndWhoClosed() throws Exception {
        WebSocketFragment news = openNews();
        AppTestSupport.finishPageLoads(app.get());
        SocketManager sockets = SocketManager.getInstance();

        // The server is asked over wssend to close with 4001; the page sees false because the app
        // did not close it.
        act(news, "{type:'rtnews',subtype:'wssend',data:{type:'close',code:4001,reason:'Server restart'}}");
        AppTestSupport.waitFor("the server's close on the page", () -> has(news, "eventDispatcher.onSocketClosed(4001, 'Server restart', false)"));

        // wsconn reopens the socket, and wsdisc then closes it from the app side, reported as true
        // and leaving no socket.
        act(news, "{type:'rtnews',subtype:'wsconn',data:{}}");
        AppTestSupport.waitFor("the socket to reopen", () -> sockets.socket != null && sockets.socket.isOpen());
        act(news, "{type:'rtnews',subtype:'wsdisc',data:{code:1000,reason:'Leaving news'}}");
        AppTestSupport.waitFor("the app's close on the page", () -> has(news, "eventDispatcher.onSocketClosed(1000, 'Leaving news', true)"));
        assertNull(sockets.socket);
    }

    @Test
    public void aRefusedConnectIsOneError() throws Exception {
        openNews();
        List<String> heard = listen();
        // A wrong secret makes the server refuse the connect; the 300 ms pause lets any second
        // error arrive before the count is checked.
        UserSession.getInstance().playerSecret = "wrong";
        SocketManager.getInstance().connect(true, true);
        AppTestSupport.waitFor("the refusal", () -> !heard.isEmpty());
        Thread.sleep(300);
        assertEquals(heard.toString(), 1, heard.size());
    }

    @Test
    public void aPlayerNotYetRegisteredGetsNoSocket() throws Exception {
        server = AppTestSupport.startServer();
        app = AppTestSupport.startApp();
        AppTestSupport.waitFor("the registration page", () -> app.get().getFragmentManager().findFragmentByTag("regscreen") != null);
        SocketManager sockets = SocketManager.getInstance();
        List<String> heard = listen();
        // Without a registered player, connect creates no socket and reports exactly one error
        // synchronously, so no wait is needed.
        sockets.connect(true, true);
        assertNull(sockets.socket);
        assertEquals(List.of("error Not logged in"), heard);
    }
}
