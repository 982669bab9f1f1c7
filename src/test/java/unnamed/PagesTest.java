/*
 * Drives the whole app under Robolectric against a local GameServer that each test starts and
 * stops, so every test begins with a fresh server and no players. Most tests go through home(),
 * which starts MainActivity, registers a player and waits for the home tab's page; shown() then
 * waits for whatever page the ScreenManager puts on top and forces its load to finish. The static
 * helpers read back what the shadowed WebView received: the bridge object registered as "android",
 * the last evaluated script and the last HTML loaded with a base URL. Through them a test can act
 * as the page and check what the app told it.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrito.turfwars.MFPTabBadge;
import com.solrito.turfwars.MFPTabView;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;

import java.util.Date;

import standin.server.GameServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppTestSupport.waitFor;

/** Tabs and badges, server pages and what a page asks of the app, the settings and contacts screens. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Set by startServer before each test; tests read its request log and player records, and one
     * test stops and restarts it.
     */
    GameServer server;
    /**
     * These three are only set by home(), so a test must call home() before using them or calling
     * shown().
     */
    ActivityController<MainActivity> app;
    MainActivity activity;
    ScreenManager screens;

    @Before
    public void startServer() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** A new player registers on the registration page; the home tab's page is then shown. */
    WebViewFragment home() throws Exception {
        app = AppTestSupport.startApp();
        activity = app.get();
        screens = activity.getScreenManager();
        // The registration fragment is found by its "regscreen" tag and handed the same register
        // action a page would send; nothing about registration is asserted, only that the home
        // page follows.
        waitFor("the registration page", () -> activity.getFragmentManager().findFragmentByTag("regscreen") != null);
        ((RegistrationFragment) activity.getFragmentManager().findFragmentByTag("regscreen"))
                .processClientAction(new JSONObject("{\"type\":\"register\",\"data\":{\"name\":\"Tester\"}}"));
        return shown();
    }

    /** The shown tab's top page, once the WebView has it and has finished it. */
    WebViewFragment shown() {
        // The wait is for wvPreparingDisplay rather than a finished state, because finishPageLoads
        // is what completes the load here; the same top fragment is returned afterwards, now
        // finished.
        waitFor("the page", () -> screens.getTopFragment() instanceof WebViewFragment
                && ((WebViewFragment) screens.getTopFragment()).loadState == WebViewState.wvPreparingDisplay);
        AppTestSupport.finishPageLoads(activity);
        return (WebViewFragment) screens.getTopFragment();
    }

    static JsBridge bridge(WebViewFragment page) {
        // The bridge is whatever object the fragment registered under "android", so calling its
        // methods does what a page script would do.
        return (JsBridge) shadowOf(page.webView).getJavascriptInterface("android");
    }

    static String lastScript(WebViewFragment page) {
        return shadowOf(page.webView).getLastEvaluatedJavascript();
    }

    static String html(WebViewFragment page) {
        // Pages arrive through loadDataWithBaseURL, so the page text is read from that call rather
        // than from a URL load.
        return shadowOf(page.webView).getLastLoadDataWithBaseURL().data;
    }

    MFPTabBadge badge(int tab) {
        return ((MFPTabView) activity.getActionBar().getTabAt(tab).getCustomView()).badge;
    }

    long pageRequests(String line) {
        // Counts only request lines equal to the given one, so "GET /team/" is never counted as a
        // request for "GET /".
        return server.requests.stream().filter(line::equals).count();
    }

    /**
     * The first page loads once, with the server's root as its base URL, and leaves neither the
     * spinner nor the error box showing.
     */
    @Test
    public void aPageLoadsAndReachesFinishedDisplay() throws Exception {
        WebViewFragment home = home();

        assertEquals(WebViewState.wvFinishedDisplay, home.loadState);
        assertEquals("/", home.currentUrl);
        assertSame(home, screens.getTabFragment(0));
        assertEquals(1, pageRequests("GET /"));
        assertEquals(server.getBaseUrl() + "/", shadowOf(home.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(html(home).contains("Welcome back"));
        assertEquals(View.GONE, home.progressBar.getVisibility());
        assertEquals(View.GONE, home.errorBox.getVisibility());
    }

    @Test
    public void aServerErrorShowsTheErrorBoxAndRetryRecovers() throws Exception {
        WebViewFragment home = home();
        TextView errorText = home.errorBox.findViewById(R.id.webview_error_text);

        bridge(home).openSame("/nowhere/");
        waitFor("the HTTP error", () -> home.errorBox.getVisibility() == View.VISIBLE);
        assertEquals(String.format(activity.getString(R.string.webview_connerr_httpother), 404), errorText.getText().toString());

        int port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:", ""));
        // With the server down the request cannot connect, so the page ends in wvFailed with the
        // timeout message instead of an HTTP status.
        server.stop();
        bridge(home).openSame("/team/");
        waitFor("the connection error", () -> home.loadState == WebViewState.wvFailed);
        assertEquals(View.VISIBLE, home.errorBox.getVisibility());
        assertEquals(activity.getString(R.string.webview_connerr_timeout), errorText.getText().toString());

        server.start(port);
        // Retry hides the error box at once, before the reload completes, and reloads into the
        // same fragment instead of pushing a new one.
        home.errorBox.findViewById(R.id.webview_error_retry_button).performClick();
        assertEquals(View.GONE, home.errorBox.getVisibility());
        assertSame(home, shown());
        assertEquals(WebViewState.wvFinishedDisplay, home.loadState);
        assertTrue(html(home).contains("Your team"));
    }

    @Test
    public void aClientActionWithACallbackRunsItsScript() throws Exception {
        WebViewFragment home = home();
        // Neither "NONE" nor an action without its data runs a callback.
        bridge(home).clientAction("{\"type\":\"clog\",\"data\":{\"msg\":\"hello\"},\"callback\":\"NONE\"}");
        bridge(home).clientAction("{\"type\":\"clog\",\"callback\":\"lost\"}");
        // Idling the main looper lets any posted callback run first, so the null that follows
        // really means no script was evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastScript(home));

        // The single quote in the callback name is escaped with a backslash before it goes inside
        // the quoted script argument; the "vib" sound makes the vibrator run for 250 ms.
        bridge(home).clientAction("{\"type\":\"sound\",\"subtype\":\"play\",\"data\":{\"sound\":\"vib\"},\"callback\":\"it's done\"}");
        waitFor("the callback script", () -> lastScript(home) != null);
        assertEquals("MAIN_APP.clientActionTriggered('it\\'s done');", lastScript(home));
        Vibrator vibrator = (Vibrator) activity.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void aNavigationRequestPushesTheChildPageAndBackPopsIt() throws Exception {
        WebViewFragment home = home();
        // A link to one of this server's pages, as the WebView offers it.
        assertTrue(shadowOf(home.webView).getWebViewClient().shouldOverrideUrlLoading(home.webView, server.getBaseUrl() + "/team/"));
        // Returning true means the app took the link itself: the page is pushed as a second
        // fragment on tab 0's stack instead of the WebView navigating.
        WebViewFragment team = shown();

        assertNotSame(home, team);
        assertEquals("/team/", team.currentUrl);
        assertEquals(2, screens.stacks.get(0).size());
        assertTrue(home.isHidden());
        // The hidden page is asked for its disappearing state, and its answer goes back to the app
        // through the bridge.
        assertEquals("android.onWebViewScreenDisappeared(MAIN_APP.screenDisappeared());", lastScript(home));
        assertTrue(html(team).contains("Your team"));

        // Back removes the child fragment and shows home again, which is told it appeared with
        // false.
        activity.onBackPressed();
        assertFalse(team.isAdded());
        assertFalse(home.isHidden());
        assertSame(home, screens.getTopFragment());
        assertEquals("MAIN_APP.screenAppeared(false);", lastScript(home));
    }

    @Test
    public void theOtherNavigationRequestsOpenTheirScreens() throws Exception {
        WebViewFragment home = home();

        // Each bridge request opens its own screen; back from contacts returns to home before the
        // next request is made.
        bridge(home).openContacts();
        waitFor("the contacts screen", () -> screens.getTopFragment() instanceof ContactsFragment);
        assertSame(screens.getTopFragment(), activity.getFragmentManager().findFragmentByTag("contacts"));
        activity.onBackPressed();

        bridge(home).openChild("/feedback");
        WebViewFragment feedback = shown();
        // openParent with "/" returns to the existing home fragment rather than loading a new
        // page.
        bridge(feedback).openParent("/");
        waitFor("the parent page", () -> screens.getTopFragment() == home);

        // A path the page hands over opens on this server; a link elsewhere opens the browser.
        bridge(home).openExternal("/support/");
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.getBaseUrl() + "/support/", browser.getDataString());
        // A link to another host is not handled in the app: it goes to the browser, and the tab
        // stack keeps home on top.
        shadowOf(home.webView).getWebViewClient().shouldOverrideUrlLoading(home.webView, "https://example.org/help");
        assertEquals("https://example.org/help", shadowOf(activity).getNextStartedActivity().getDataString());
        assertSame(home, screens.getTopFragment());

        // openMap switches the action bar to tab 2, whose top fragment is the MapFragment
        // singleton.
        bridge(home).openMap(null, "0");
        waitFor("the map tab", () -> screens.selectedTab == 2);
        assertEquals(2, activity.getActionBar().getSelectedNavigationIndex());
        assertSame(MapFragment.getInstance(), screens.getTopFragment());
    }

    @Test
    public void optionMenusOpenTheirScreensAndRefreshReloads() throws Exception {
        WebViewFragment home = home();

        // Invite friends opens the contacts screen; feedback opens a page fragment tagged
        // "feedback" that back removes again.
        shadowOf(activity).clickMenuItem(R.id.webview_actionbar_menu_invite_friends);
        assertSame(activity.getFragmentManager().findFragmentByTag("contacts"), screens.getTopFragment());
        activity.onBackPressed();

        shadowOf(activity).clickMenuItem(R.id.webview_actionbar_menu_feedback);
        WebViewFragment feedback = shown();
        assertSame(activity.getFragmentManager().findFragmentByTag("feedback"), feedback);
        assertTrue(html(feedback).contains("Tell us what you think"));
        activity.onBackPressed();
        assertSame(home, screens.getTopFragment());

        screens.selectTab(1);
        WebViewFragment news = shown();
        assertEquals(WebViewFragment.getUrlNews(), news.currentUrl);
        // Refresh reloads only the shown news page; home's WebView gets no reload.
        shadowOf(activity).clickMenuItem(R.id.webview_actionbar_menu_news_refresh);
        assertEquals(1, shadowOf(news.webView).getReloadInvocations());
        assertEquals(0, shadowOf(home.webView).getReloadInvocations());
    }

    @Test
    public void theSettingsScreenChangesAdsDisabledAndTheApplicationSeesIt() throws Exception {
        home();
        assertFalse(TurfWarsApplication.getInstance().isAdsDisabled());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("settings");
        assertSame(settings, screens.getTopFragment());
        ListView rows = settings.getView().findViewById(android.R.id.list);
        // The ads row is found by its key rather than by a fixed position, so the test does not
        // depend on the order of the settings list.
        int row = 0;
        while (!"pref_ads_disabled".equals(((Preference) rows.getAdapter().getItem(row)).getKey())) {
            row++;
        }
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);

        // One click both writes the preference and is seen by the application's isAdsDisabled.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_ads_disabled", false));
        assertTrue(TurfWarsApplication.getInstance().isAdsDisabled());
    }

    @Test
    public void aTabBadgeShowsFromThePageAndFromPush() throws Exception {
        home();
        // badge(1) belongs to the news tab; it starts invisible.
        assertEquals(View.INVISIBLE, badge(1).getVisibility());

        screens.selectTab(3);
        WebViewFragment invites = shown();
        // An "evd" badge action from any page, here the invites tab's, sets the badge of the
        // channel it names, "news" being tab 1.
        bridge(invites).clientAction("{\"type\":\"evd\",\"data\":{\"type\":\"badge\",\"value\":4,\"channel\":\"news\"}}");
        waitFor("the page's badge", () -> badge(1).getVisibility() == View.VISIBLE);
        assertEquals("4", badge(1).getText().toString());

        // A pushed count of 0 hides the badge; a count of 7 shows it with that text.
        activity.updateBadge(0, false);
        waitFor("the cleared badge", () -> badge(1).getVisibility() == View.INVISIBLE);
        activity.updateBadge(7, false);
        waitFor("the pushed badge", () -> badge(1).getBadgeValue() == 7);
        assertEquals("7", badge(1).getText().toString());
    }

    @Test
    public void withNewsOffTheCheckinSetsTheBadgesAndHiddenTabsKeepTheTitle() throws Exception {
        // The preference is written before home() starts the app, so news is already off at the
        // first check-in.
        PreferenceManager.getDefaultSharedPreferences(TurfWarsApplication.getInstance()).edit().putBoolean("pref_rtnews", false).commit();
        WebViewFragment home = home();
        GameServer.Player player = server.players.values().iterator().next();
        // The counts are set on the server's only player, so the next check-in reports 3 actions
        // and 2 invites.
        player.actionCount = 3;
        player.inviteCount = 2;

        UserSession.getInstance().performCheckin(false);
        // The check-in sets both badges; the news tab gets no fragment while news is off, but the
        // invites tab gets its page, loaded in the background.
        waitFor("the check-in's badges", () -> badge(1).getBadgeValue() == 3 && screens.getTabFragment(3) != null);
        assertEquals(2, badge(4).getBadgeValue());
        assertNull(screens.getTabFragment(1));
        WebViewFragment invites = (WebViewFragment) screens.getTabFragment(3);
        waitFor("the invites page", () -> invites.loadState == WebViewState.wvPreparingDisplay);
        AppTestSupport.finishPageLoads(activity);
        // The background page stays hidden and does not take over the action bar title, which
        // stays the home page's.
        assertTrue(invites.isHidden());
        assertEquals(home.webView.getTitle(), activity.getActionBar().getTitle().toString());
    }

    @Test
    public void aShownPageReloadsOnResumeAfter120SecondsElseIsToldItAppeared() throws Exception {
        WebViewFragment home = home();
        waitFor("the news socket's session", () -> SocketManager.getInstance().getSession() != null);

        // A pause without stop only tells the page the app went inactive; the resume after it
        // tells the page it appeared, without reloading, and leaves home in pendingResumes.
        app.pause();
        assertEquals("MAIN_APP.appBecameInactive();", lastScript(home));
        app.resume();
        assertEquals("MAIN_APP.screenAppeared(false);", lastScript(home));
        assertEquals(WebViewState.wvFinishedDisplay, home.loadState);
        assertTrue(WebViewFragment.pendingResumes.contains(home));

        // A new socket session is the status the waiting page is told about.
        app.pause().stop().start().resume();
        // After a full stop and start, pendingResumes drains once the status arrives, and the page
        // gets that status object, with a session in it, as screenAppeared's argument instead of
        // false.
        waitFor("the status", () -> WebViewFragment.pendingResumes.isEmpty() && lastScript(home).contains("\"session\""));
        assertTrue(lastScript(home).startsWith("MAIN_APP.screenAppeared({"));

        // Backdating the last load by 120 seconds makes the next resume reload instead of
        // notifying, which shows as wvLoading and a second "GET /".
        home.lastLoadTime = new Date(System.currentTimeMillis() - 120_000);
        app.pause().resume();
        assertEquals(WebViewState.wvLoading, home.loadState);
        assertSame(home, shown());
        assertEquals(2, pageRequests("GET /"));
    }

    @Test
    public void contactRowsShowTheirSelectionMarker() throws Exception {
        home();
        // Yields three contact rows: the row index starts before the first row at -1 and each
        // moveToNext advances it; getString ignores the column and returns that row's name.
        BaseCursor phoneContacts = new BaseCursor() {
            final String[] names = {"Ann", "Bob", "Cy"};
            int row = -1;

            @Override
            public boolean moveToNext() {
                return ++row < names.length;
            }

            @Override
            public String getString(int column) {
                return names[row];
            }

            @Override
            public void close() {
            }
        };
        shadowOf(activity.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, phoneContacts);
        shadowOf(activity).clickMenuItem(R.id.webview_actionbar_menu_invite_friends);
        ContactsFragment contacts = (ContactsFragment) screens.getTopFragment();
        ListView list = (ListView) contacts.getView();
        // The list stays empty until READ_CONTACTS is granted.
        assertEquals(0, list.getAdapter().getCount());
        // The screen asks for the contacts, and the user allows it.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS},
                ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // The grant is set on the application and the permission result delivered to the activity;
        // after that the screen queries the cursor and shows three rows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.READ_CONTACTS})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertEquals(3, list.getAdapter().getCount());

        // Row 1 is selected by a tap; row 2 is set to selection state 2 directly, which the checks
        // below show as invited.
        list.performItemClick(null, 1, 1);
        contacts.contacts.get(2).selectionState = 2;
        View none = contacts.adapter.getView(0, null, list);
        View selected = contacts.adapter.getView(1, null, list);
        View invited = contacts.adapter.getView(2, null, list);
        assertEquals("Ann", ((TextView) none.findViewById(R.id.contact_item_name)).getText().toString());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.contact_item_selected).getVisibility());
        TextView mark = selected.findViewById(R.id.contact_item_selected);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // Each state has its own look: state 0 hides the marker, while states 1 and 2 show it with
        // different marker and name colours.
        assertEquals(0xFFFF2909, mark.getCurrentTextColor());
        assertEquals(0xFF000000, ((TextView) selected.findViewById(R.id.contact_item_name)).getCurrentTextColor());
        mark = invited.findViewById(R.id.contact_item_selected);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(0xFF648B1E, mark.getCurrentTextColor());
        assertEquals(0xFF808080, ((TextView) invited.findViewById(R.id.contact_item_name)).getCurrentTextColor());

        // A recycled row takes the new row's look; tapping toggles a row, but not an invited one.
        contacts.adapter.getView(0, invited, list);
        // mark still points into the recycled view, which now shows row 0's hidden marker and
        // plain name.
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertEquals(0xFF000000, ((TextView) invited.findViewById(R.id.contact_item_name)).getCurrentTextColor());
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        // The second tap returns row 1 to state 0; the tap on the invited row leaves it at state
        // 2.
        assertEquals(0, contacts.contacts.get(1).selectionState);
        assertEquals(2, contacts.contacts.get(2).selectionState);
    }
}
