/*
 * Helpers that let Robolectric tests drive the app against a local GameServer. startServer and
 * resetSingletons point a fresh app at a server address, and startApp and startLoggedIn launch
 * MainActivity. waitFor, settle and finishPageLoads pump the main looper while request threads run
 * in the background. resetSingletons, called directly or through startServer, must run before
 * startApp, because the static instances keep what earlier tests left. describeScreen turns the
 * action bar and the visible fragments into text for printed runs.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.provider.Settings;

import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.TurfWarsApplication;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the app's tests: fresh singletons per test, the stand-in server's address, and a wait
 * that runs the main looper while the request threads work.
 */
public class AppTestSupport {
    /** The stand-in server and the app of a test that extends this; both are stopped after it. */
    public GameServer server;
    public ActivityController<MainActivity> app;

    /**
     * The activity is torn down first, then the server; each step is skipped when the test left
     * its field null.
     */
    @After
    public void stopAppAndServer() throws Exception {
        if (app != null) {
            app.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in game server on a free loopback port and points the app at it. */
    public static GameServer startServer() throws Exception {
        TurfWarsApplication app = TurfWarsApplication.getInstance();
        // The server gets the application's two key byte arrays, so it shares keys with the app it
        // will answer.
        GameServer server = new GameServer(app.getKeyOneBytes(), app.getKeyTwoBytes());
        server.start(0);
        resetSingletons(server.getBaseUrl());
        return server;
    }

    public static void resetSingletons(String serverUrl) {
        // The address goes into the turfwars.server system property, the same key AppRun reads its
        // default from.
        System.setProperty("turfwars.server", serverUrl);
        // Nulling the static instances and clearing pendingResumes drops whatever an earlier test
        // or launch left there.
        UserSession.instance = null;
        ApiClient.instance = null;
        SocketManager.instance = null;
        MapFragment.instance = null;
        WebViewFragment.pendingResumes.clear();
    }

    /** Starts MainActivity on a device whose ANDROID_ID and mock-location setting are set, as on a real phone. */
    public static ActivityController<MainActivity> startApp() {
        // Both secure settings are written before the activity is built, so they are in place when
        // MainActivity is created.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e11a2b3c4d5e6f7");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "0");
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Starts the app and registers a new player on the registration page, ending on the tabs. */
    public static ActivityController<MainActivity> startLoggedIn() throws Exception {
        ActivityController<MainActivity> app = startApp();
        // Registration is driven by calling processClientAction directly with a register action
        // for the name Tester.
        waitFor("the registration page", () -> app.get().getFragmentManager().findFragmentByTag("regscreen") != null);
        ((RegistrationFragment) app.get().getFragmentManager().findFragmentByTag("regscreen"))
                .processClientAction(new JSONObject("{\"type\":\"register\",\"data\":{\"name\":\"Tester\"}}"));
        // Done only when the account status is uaYes and the screen manager has a top fragment.
        waitFor("the tabs", () -> UserSession.getInstance().accountStatus == AccountStatus.uaYes
                && app.get().screenManager.getTopFragment() != null);
        return app;
    }

    /**
     * Plays the WebView's part, which Robolectric's WebView does not: a page handed to a WebView
     * finishes loading.
     */
    public static void finishPageLoads(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Only fragments still in wvPreparingDisplay get the finished call; pages past that
            // state are left alone.
            if (f instanceof WebViewFragment && ((WebViewFragment) f).loadState == WebViewState.wvPreparingDisplay) {
                WebView webView = ((WebViewFragment) f).webView;
                shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
            }
        }
        // Runs whatever onPageFinished posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the screen shows: the action bar, each shown fragment and its visible texts. */
    public static String describeScreen(Activity activity) {
        StringBuilder out = new StringBuilder();
        ActionBar bar = activity.getActionBar();
        if (bar != null) {
            out.append("Title: ").append(bar.getTitle()).append('\n');
            for (int i = 0; i < bar.getTabCount(); i++) {
                // The selected tab is marked [Tab]; the others get spaces of the same width.
                out.append(i == bar.getSelectedNavigationIndex() ? "[Tab] " : " Tab  ");
                describeView(bar.getTabAt(i).getCustomView(), out);
                out.append('\n');
            }
        }
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f.isVisible()) {
                out.append("Screen ").append(f.getClass().getSimpleName()).append(" (").append(f.getTag()).append("): ");
                describeView(f.getView(), out);
                out.append('\n');
            }
        }
        return out.toString();
    }

    static void describeView(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            String html = shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((WebView) view).getLastLoadDataWithBaseURL().data : "";
            // Script and style blocks and every tag become spaces, then whitespace collapses:
            // <p>Hi <b>you</b></p><script>x()</script> gives Hi you.
            out.append("[page: ").append(html.replaceAll("(?s)<(script|style).*?</\\1>|<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append("] ");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? "[" + ((TextView) view).getText() + "] " : "\"" + ((TextView) view).getText() + "\" ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describeView(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Lets requests answer and pages finish for up to three seconds. */
    public static void settle(Activity activity) {
        // Always waits the full three seconds with no exit condition, finishing page loads and
        // idling the looper every 50 ms.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            finishPageLoads(activity);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked after each idle and before the deadline test, so it always gets
        // at least one check and a timeout fires only after a failed one.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The sleep gives background request threads time to post their results for the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
