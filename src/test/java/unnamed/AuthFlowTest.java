/*
 * Runs the sign-in flows end to end against a local GameServer. Each test starts the server and
 * may set one of its switches: maintenance, requiredVersion, banned players or cutPlayerData. It
 * then launches MainActivity and asserts on the AuthFragment error screen, the registration page
 * or the tabs. It also asserts on what the server recorded, such as players, check-ins, cookies,
 * push tokens, licence reports, request lines and user agents. For a returning player a test
 * registers in one activity, destroys it, resets the singletons and launches again, so the second
 * launch works only from what the first saved on disk.
 */
package unnamed;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileInputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppTestSupport.waitFor;

/** Check-in, registration and login, the auth error screens, the licence report and signed requests. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {
    private GameServer server;

    /**
     * Each test stores its server in the field so it is stopped even when an assertion fails.
     */
    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    private static RegistrationFragment registration(MainActivity activity) {
        waitFor("the registration page", () -> activity.getFragmentManager().findFragmentByTag("regscreen") != null);
        // Finishing the page load first means later actions reach a loaded page.
        AppTestSupport.finishPageLoads(activity);
        return (RegistrationFragment) activity.getFragmentManager().findFragmentByTag("regscreen");
    }

    private static void register(RegistrationFragment page, String name) throws Exception {
        // The name is pasted into the JSON text unescaped, so callers must pass names without
        // quotes or backslashes.
        page.processClientAction(new JSONObject("{\"type\":\"register\",\"data\":{\"name\":\"" + name + "\"}}"));
    }

    private static AuthFragment authError(MainActivity activity) {
        waitFor("the auth error", () -> {
            AuthFragment f = (AuthFragment) activity.getFragmentManager().findFragmentByTag("authscreen");
            // The null check keeps the wait going while the fragment has no error view yet.
            return f != null && f.errorContainer != null && f.errorContainer.getVisibility() == View.VISIBLE;
        });
        return (AuthFragment) activity.getFragmentManager().findFragmentByTag("authscreen");
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void newPlayerRegistersOnThePageAndEndsLoggedInOnTheTabs() throws Exception {
        server = AppTestSupport.startServer();
        // Stored before launch, so a push token is already saved when the player is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("fcm", 0).edit().putString("token", "fcm-token-1").commit();
        MainActivity activity = AppTestSupport.startApp().get();
        RegistrationFragment page = registration(activity);
        UserSession session = UserSession.getInstance();
        assertEquals(AccountStatus.uaNew, session.accountStatus);
        session.registerPushToken("too-early"); // no account yet: nothing is sent

        register(page, "Newcomer");
        waitFor("the tabs", () -> session.accountStatus == AccountStatus.uaYes
                && activity.getFragmentManager().findFragmentByTag("regscreen") == null);
        // The token goes out on its own after registration, so it gets a separate wait.
        waitFor("the push token", () -> !server.pushTokens.isEmpty());

        // Only one player exists, so the first value in the players map is the one just
        // registered.
        GameServer.Player player = server.players.values().iterator().next();
        assertEquals("Newcomer", player.name);
        assertEquals(player.enid, session.playerEnid);
        assertEquals(ActionBar.NAVIGATION_MODE_TABS, activity.getActionBar().getNavigationMode());
        // The saved token went out once, signed with the new player's secret.
        assertEquals(1, server.pushTokens.size());
        assertEquals("fcm-token-1", server.pushTokens.get(0).get("dtoken"));
        assertEquals(Long.toString(player.enid), server.pushTokens.get(0).get("player"));
        // Every request carried the app's user agent.
        for (String ua : server.userAgents) {
            assertEquals(session.deviceInfo.userAgent, ua);
        }
        // The player's identity is saved encrypted.
        try (FileInputStream in = activity.openFileInput("userPrefs")) {
            // The raw file bytes must not contain the secret as plain text, while loadUserPrefs
            // below still reads both values back.
            assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(player.secret));
        }
        JSONObject prefs = session.loadUserPrefs(activity);
        assertEquals(player.enid, prefs.getLong("player_enid"));
        assertEquals(player.secret, prefs.getString("secret"));
    }

    @Test
    public void returningPlayerChecksInFromTheSavedPrefsOnTheNextStart() throws Exception {
        server = AppTestSupport.startServer();
        ActivityController<MainActivity> first = AppTestSupport.startLoggedIn();
        long enid = UserSession.getInstance().playerEnid;
        // The first cookie the server saw during the first run.
        String cookie = server.cookies.get(0);
        first.pause().stop().destroy();
        // Emptied so that index 0 below is the first cookie sent by the second run.
        server.cookies.clear();
        // A stored entry that can't be read is dropped without losing the others.
        SharedPreferences jar = RuntimeEnvironment.getApplication().getSharedPreferences("CookiePrefsFile", 0);
        // names holds a comma-separated list of entry names; bad is appended with the value !,
        // which the store cannot read.
        jar.edit().putString("names", jar.getString("names", "") + ",bad").putString("cookie_bad", "!").commit();

        AppTestSupport.resetSingletons(server.getBaseUrl());
        MainActivity activity = AppTestSupport.startApp().get();
        UserSession session = UserSession.getInstance();
        waitFor("the returning player's tabs", () -> session.accountStatus == AccountStatus.uaYes
                && activity.screenManager.getTopFragment() != null);

        // checkins index 0 is the first run's check-in and index 1 the second's, which must carry
        // the saved enid and the same install_uuid.
        assertEquals(enid, server.checkins.get(1).getLong("player_enid"));
        assertEquals(server.checkins.get(0).getJSONObject("install_info").getString("install_uuid"),
                server.checkins.get(1).getJSONObject("install_info").getString("install_uuid"));
        assertEquals(enid, session.playerEnid);
        // Still one player: the second launch logged in instead of registering again.
        assertEquals(1, server.players.size());
        assertNull(activity.getFragmentManager().findFragmentByTag("authscreen"));
        assertNull(activity.getFragmentManager().findFragmentByTag("regscreen"));
        // The session cookie of the first run was kept on disk and sent again.
        assertEquals(cookie, server.cookies.get(0));
        // Once the server deletes it, it is neither sent nor loaded again.
        URI base = URI.create(server.getBaseUrl() + "/");
        // Sets twsid to deleted through the default cookie handler, the way a deleting response
        // would arrive.
        CookieHandler.getDefault().put(base, Map.of("Set-Cookie", List.of("twsid=deleted; Path=/")));
        assertEquals(List.of(), CookieHandler.getDefault().get(base, Map.of()).getOrDefault("Cookie", List.of()));
        assertEquals(List.of(), new PersistentCookieStore(activity).getCookies());
    }

    @Test
    public void savedPrefsWithoutTheSecretFailTheCheckInAndSendNothing() throws Exception {
        server = AppTestSupport.startServer();
        UserSession session = UserSession.getInstance();
        // The saved prefs hold player_enid 5 and no secret.
        session.saveUserPrefs(new JSONObject().put("player_enid", 5), RuntimeEnvironment.getApplication());
        List<String> events = new CopyOnWriteArrayList<>();
        // Records the state name of each AuthEvent in order; the copy-on-write list tolerates adds
        // from another thread.
        session.addListener((o, e) -> events.add(((UserSession.AuthEvent) e).state.name()));

        session.performCheckin(false);
        // A fixed one-second pause followed by an idle gives background work and posted events
        // time to finish before the events are compared.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("BEGAN", "FAILED"), events);
        assertEquals(SessionState.ssUnsure, session.sessionState);
        // The failure happens before any request goes out: the server recorded no check-in.
        assertTrue(server.checkins.isEmpty());
    }

    @Test
    public void maintenanceShowsItsScreenAndRetryChecksInAgain() throws Exception {
        server = AppTestSupport.startServer();
        server.maintenance = true;
        MainActivity activity = AppTestSupport.startApp().get();
        AuthFragment auth = authError(activity);
        assertEquals(text(R.string.auth_error_maintenance_primary), auth.errorPrimary.getText().toString());
        assertEquals(View.VISIBLE, auth.retryButton.getVisibility());
        assertEquals(View.GONE, auth.secondaryButton.getVisibility());

        server.maintenance = false;
        auth.retryButton.performClick();
        // This is checked right after the click: the retry hides the error at once, before the new
        // check-in answers.
        assertEquals(View.GONE, auth.errorContainer.getVisibility());
        registration(activity);
        // One POST /api/checkin comes from the first launch and one from the retry.
        assertEquals(2, server.requests.stream().filter("POST /api/checkin"::equals).count());
    }

    @Test
    public void licenceCheckRefusesAndTheCodeIsReported() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.startLoggedIn();
        long enid = UserSession.getInstance().playerEnid;

        // Advances the main looper clock by 17 seconds, running work posted with delays up to
        // then. The report itself may still arrive later, hence the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        waitFor("the licence report", () -> !server.licenceReports.isEmpty());
        Map<String, String> report = server.licenceReports.get(0);
        // The report fields arrive as strings: code, err and the player's enid.
        assertEquals("561", report.get("code"));
        assertEquals("false", report.get("err"));
        assertEquals(Long.toString(enid), report.get("player"));
    }

    @Test
    public void wrongSignatureIsRefusedAndShownOnTheRegistrationPage() throws Exception {
        server = AppTestSupport.startServer();
        MainActivity activity = AppTestSupport.startApp().get();
        RegistrationFragment page = registration(activity);
        // Overwriting the secret before registering makes the register request carry a signature
        // the server refuses with HTTP 401.
        UserSession.getInstance().playerSecret = "a stale secret";

        register(page, "Newcomer");
        View box = WebViewFragment.getErrorBox(page);
        waitFor("the error box", () -> box.getVisibility() == View.VISIBLE);
        assertEquals("Connection error: HTTP 401", ((TextView) box.findViewById(R.id.webview_error_text)).getText().toString());
        assertEquals(View.VISIBLE, box.findViewById(R.id.webview_error_retry_button).getVisibility());
        // The request did reach the server, yet no player was created and the account stays uaNew.
        assertTrue(server.requests.contains("POST /api/register"));
        assertTrue(server.players.isEmpty());
        assertEquals(AccountStatus.uaNew, UserSession.getInstance().accountStatus);
    }

    @Test
    public void bannedPlayerGetsTheBannedScreenWithSupportAndNoRetry() throws Exception {
        server = AppTestSupport.startServer();
        // The first launch registers Tester and is destroyed; every player is then banned before
        // the second launch checks in.
        AppTestSupport.startLoggedIn().pause().stop().destroy();
        server.players.values().forEach(p -> p.banned = true);
        AppTestSupport.resetSingletons(server.getBaseUrl());
        MainActivity activity = AppTestSupport.startApp().get();

        AuthFragment auth = authError(activity);
        assertEquals(text(R.string.auth_error_banned_primary), auth.errorPrimary.getText().toString());
        // The secondary line names the player that startLoggedIn registered.
        assertEquals("Player Tester has been banned", auth.errorSecondary.getText().toString());
        assertEquals(View.GONE, auth.retryButton.getVisibility());
        assertEquals(text(R.string.auth_support_button_text), auth.secondaryButton.getText().toString());
        auth.secondaryButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The support link is the server base URL plus /support/?si= and a value this test does
        // not check.
        assertTrue(intent.getDataString(), intent.getDataString().startsWith(server.getBaseUrl() + "/support/?si="));
    }

    @Test
    public void upgradeRequiredOffersTheStoreWithoutRetry() throws Exception {
        server = AppTestSupport.startServer();
        // The server demands version 2.0, which reappears in the secondary text below.
        server.requiredVersion = "2.0";
        MainActivity activity = AppTestSupport.startApp().get();

        AuthFragment auth = authError(activity);
        assertEquals(text(R.string.auth_error_upgrade_primary), auth.errorPrimary.getText().toString());
        assertEquals("Version 2.0 is required; you have 1.0.", auth.errorSecondary.getText().toString());
        assertEquals(View.GONE, auth.retryButton.getVisibility());
        auth.secondaryButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link uses the market scheme with this package's name.
        assertEquals("market://details?id=" + activity.getPackageName(), intent.getDataString());
    }

    @Test
    public void cutPlayerDataShowsTheErrorAndRetryChecksInAgain() throws Exception {
        server = AppTestSupport.startServer();
        AppTestSupport.startLoggedIn().pause().stop().destroy();
        // cutPlayerData is on only for the second launch's check-in and is switched off again
        // before the retry.
        server.cutPlayerData = true;
        AppTestSupport.resetSingletons(server.getBaseUrl());
        MainActivity activity = AppTestSupport.startApp().get();

        AuthFragment auth = authError(activity);
        assertEquals(View.VISIBLE, auth.retryButton.getVisibility());
        server.cutPlayerData = false;
        auth.retryButton.performClick();
        waitFor("the tabs", () -> activity.getFragmentManager().findFragmentByTag("authscreen") == null);
        assertEquals(SessionState.ssOK, UserSession.getInstance().sessionState);
    }

    @Test
    public void unreadableReplyOffersTroubleshooting() throws Exception {
        server = AppTestSupport.startServer();
        // A web page in the way (as a login portal would be) answers the check-in with HTML.
        AppTestSupport.resetSingletons(server.getBaseUrl() + "/support/?to=");
        MainActivity activity = AppTestSupport.startApp().get();

        AuthFragment auth = authError(activity);
        assertEquals(text(R.string.auth_error_parse_primary), auth.errorPrimary.getText().toString());
        assertEquals(View.VISIBLE, auth.retryButton.getVisibility());
        assertEquals(text(R.string.auth_troubleshoot_button_text), auth.secondaryButton.getText().toString());
        auth.secondaryButton.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the end of the troubleshooting link is fixed: it must end with /conncheck/android.
        assertTrue(intent.getDataString(), intent.getDataString().endsWith("/conncheck/android"));
    }

    @Test
    public void backIsSwallowedWithoutAnAccountAndLeavesTheAppFromRegistration() throws Exception {
        server = AppTestSupport.startServer();
        server.maintenance = true;
        MainActivity activity = AppTestSupport.startApp().get();
        AuthFragment auth = authError(activity);
        // Maintenance on the first check-in leaves the account status at uaNo, not uaNew.
        assertEquals(AccountStatus.uaNo, UserSession.getInstance().accountStatus);
        // Without an account the back press is consumed: the task neither moves back nor finishes.
        activity.onBackPressed();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        server.maintenance = false;
        auth.retryButton.performClick();
        registration(activity);
        // From the registration page the same back press moves the task to the back.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void resumeChecksInAgainOnlyAfterThirtyMinutes() throws Exception {
        server = AppTestSupport.startServer();
        ActivityController<MainActivity> app = AppTestSupport.startLoggedIn();
        UserSession session = UserSession.getInstance();

        // A pause and immediate resume keeps ssOK, because no new check-in starts.
        app.pause().resume();
        assertEquals(SessionState.ssOK, session.sessionState);

        app.pause();
        // Moving the last activity time 31 minutes into the past puts the next resume over the
        // thirty-minute mark.
        session.lastActivityTime -= 31 * 60 * 1000;
        app.resume();
        // The state is already ssChecking when resume returns, before any reply.
        assertEquals(SessionState.ssChecking, session.sessionState);
        waitFor("the new check-in", () -> session.sessionState == SessionState.ssOK
                && session.accountStatus == AccountStatus.uaYes);
        // Two check-ins: the first launch's and the one this resume started.
        assertEquals(2, server.checkins.size());
        assertNull(app.get().getFragmentManager().findFragmentByTag("authscreen"));
    }
}
