/*
 * Gives the app one shared gateway to the game server. getInstance builds it on first use;
 * building creates the Volley queue, installs a process-wide cookie manager backed by persistent
 * storage, and sets the user agent. get and post queue requests built by OAuthStringRequest under
 * a tag that cancelAll matches. getErrorCode sorts failures into three codes.
 */
package unnamed;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Date;
import java.util.Map;

/**
 * The app's access to the game server: the base URL setting, the request queue, the persistent
 * cookie store and the user agent. The base URL is the system property "turfwars.server" when set,
 * else the string resource server_base_url.
 */
public class ApiClient {
    /**
     * Null until the first getInstance call.
     */
    static ApiClient instance;

    public final RequestQueue queue;
    /**
     * Both stay null until markReachable first runs; after that they hold the last base that
     * answered and the time it did.
     */
    public URI reachableBase;
    public Date reachableAt;

    /**
     * Synchronized so that threads racing on first use build only one client, and the global
     * cookie handler is installed only once.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(TurfWarsApplication.getInstance());
        }
        return instance;
    }

    ApiClient(TurfWarsApplication app) {
        queue = Volley.newRequestQueue(app);
        // Replaces the JVM-wide default CookieHandler. Every HttpURLConnection in the process, not
        // only this queue, then stores and sends cookies through the persistent store, accepting
        // cookies from any server.
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(app), CookiePolicy.ACCEPT_ALL));
        // Reads the user session's device info, so that session must be obtainable when the client
        // is first built.
        OAuthStringRequest.setUserAgent(UserSession.getInstance().deviceInfo.userAgent);
    }

    public String getBaseUrl() {
        String url = System.getProperty("turfwars.server");
        if (url == null) {
            url = TurfWarsApplication.getAppResources().getString(R.string.server_base_url);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public RequestQueue getQueue() {
        return queue;
    }

    public void get(String url, Map<String, String> params, String tag,
                    Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag given here is the one cancelAll matches when it drops pending requests.
        queue.add(OAuthStringRequest.createGetRequest(url, params, tag, listener, errorListener));
    }

    public void post(String url, Map<String, String> params, String tag,
                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        queue.add(OAuthStringRequest.createPostRequest(url, params, tag, listener, errorListener));
    }

    public void cancelAll(String tag) {
        queue.cancelAll(tag);
    }

    /** Records that the server answered at this base. */
    public void markReachable(URI base) {
        reachableBase = base;
        reachableAt = new Date();
    }

    /** Records that a page of this server was shown. */
    public void pageLoaded(URI uri) {
        // Treats a shown page as proof that the server is reachable, recording the full page URI
        // rather than a bare base.
        markReachable(uri);
    }

    /**
     * 0 for a timeout or an unreachable server, -2 for an interrupted connection, -1 for anything
     * else.
     */
    public static int getErrorCode(Throwable error) {
        // Walks the cause chain from the outermost error and returns at the first match; for
        // example, a Volley error whose cause is a ConnectException gives 0.
        for (Throwable t = error; t != null; t = t.getCause()) {
            // Timeouts must be tested before interruption. SocketTimeoutException is a subclass of
            // InterruptedIOException, so swapping the two checks would report timeouts as -2.
            if (t instanceof SocketTimeoutException || t instanceof ConnectException
                    || t instanceof com.android.volley.TimeoutError || t instanceof com.android.volley.NoConnectionError) {
                return 0;
            }
            if (t instanceof InterruptedIOException || t instanceof InterruptedException) {
                return -2;
            }
        }
        return -1;
    }
}
