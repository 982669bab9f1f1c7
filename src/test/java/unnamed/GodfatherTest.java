/*
 * Tests the godfather page's rewarded-ad buttons. openGodfather registers a player, follows a
 * /godfather link from the home tab's WebView and finishes the new page's load. The tests then
 * call the page's android JavaScript interface (flurryAd, tapjoyAd) or onFlurryReward. They read
 * back the setAdStatus scripts and the alert dialogs the page produced. The server and app fields
 * inherited from AppTestSupport are stopped after each test. adStatusDate and the
 * pref_ads_disabled preference are set before the page opens, to steer which statuses appear.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.solrito.turfwars.MainActivity;
import com.solrito.turfwars.R;
import com.solrito.turfwars.TurfWarsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.server.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The godfather page's reward-video and Tapjoy status, and the reward report. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NewsSocketTest.RecordingWebView.class)
public class GodfatherTest extends AppTestSupport {
    /** A registered player follows the home page's Godfather link; the page finishes loading. */
    WebViewFragment openGodfather(Date adStatusDate) throws Exception {
        server = AppTestSupport.startServer();
        app = AppTestSupport.startLoggedIn();
        // Set before the page opens, so the page's status checks see it.
        UserSession.getInstance().adStatusDate = adStatusDate;
        // Tab 0 holds the home page's WebViewFragment.
        WebViewFragment home = (WebViewFragment) app.get().getScreenManager().getTabFragment(0);
        AppTestSupport.waitFor("the home page", () -> home.loadState == WebViewState.wvPreparingDisplay);
        WebView view = home.webView;
        // Calling the client's shouldOverrideUrlLoading plays the link tap; the app then opens the
        // godfather page as the new top fragment.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.getBaseUrl() + "/godfather");
        WebViewFragment page = (WebViewFragment) app.get().getScreenManager().getTopFragment();
        AppTestSupport.waitFor("the godfather page", () -> page.loadState == WebViewState.wvPreparingDisplay);
        AppTestSupport.finishPageLoads(app.get());
        return page;
    }

    /** The setAdStatus codes the page got for one button, in order. */
    static List<Integer> statuses(WebViewFragment page, String button) {
        List<Integer> codes = new ArrayList<>();
        for (String script : NewsSocketTest.scripts(page)) {
            // matches() needs the whole script to be one call: setAdStatus(3,
            // rewardLaunchButtonTapjoy); gives 3. Only single-digit codes match. The button is
            // inserted as a regex, so one pattern can cover several buttons.
            Matcher m = Pattern.compile("setAdStatus\\((\\d), " + button + "\\);").matcher(script);
            if (m.matches()) {
                codes.add(Integer.parseInt(m.group(1)));
            }
        }
        return codes;
    }

    static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void godfatherPageGetsBothProvidersStatusAndNoAdsDialogs() throws Exception {
        WebViewFragment page = openGodfather(null);
        // Both stand-ins answer with no ad: unavailable (3).
        AppTestSupport.waitFor("both providers' status", () -> statuses(page, "rewardLaunchButtonFlurry").equals(List.of(3))
                && statuses(page, "rewardLaunchButtonTapjoy").equals(List.of(3)));

        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).flurryAd("GODFATHER_LIST_NEW", "{}");
        // A video-ad request with no fill shows the fetch-error dialog titled by
        // webview_ad_error_fetch_title, with Retry as its positive button, and sends status 3 a
        // second time.
        String noFill = app.get().getString(R.string.webview_ad_error_fetch_title);
        AppTestSupport.waitFor("the no-fill dialog", () -> noFill.equals(dialogTitle()));
        assertEquals("Retry", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(List.of(3, 3), statuses(page, "rewardLaunchButtonFlurry"));
        // Dismissed so the later dialogTitle checks see only the next dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).tapjoyAd();
        AppTestSupport.waitFor("the no-offers dialog", () -> "No Ads Available".equals(dialogTitle()));
        // tapjoyAd adds loading (1) and then unavailable (3) after the initial 3.
        AppTestSupport.waitFor("Tapjoy loading then unavailable", () -> statuses(page, "rewardLaunchButtonTapjoy").equals(List.of(3, 1, 3)));
    }

    @Test
    public void rewardIsReportedAndThePageShowsItCollected() throws Exception {
        WebViewFragment page = openGodfather(null);
        // The reward is handed in directly: type respect, amount 25.
        WebViewFragment.onFlurryReward(page, new RewardItem() {
            @Override
            public String getType() {
                return "respect";
            }

            @Override
            public int getAmount() {
                return 25;
            }
        });
        AppTestSupport.waitFor("the reward report", () -> !server.rewards.isEmpty());
        Map<String, String> report = server.rewards.get(0);
        assertEquals("respect", report.get("type"));
        // The amount reaches the server as the string 25.
        assertEquals("25", report.get("amount"));
        assertEquals(String.valueOf(UserSession.getInstance().playerEnid), report.get("player"));
        // Status 7 marks the button as collected.
        AppTestSupport.waitFor("the collected status", () -> statuses(page, "rewardLaunchButtonFlurry").contains(7));
    }

    @Test
    public void disabledAdsMakeNoVideoAdAndNoStatus() throws Exception {
        // Ads are disabled in the default preferences before the page opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_ads_disabled", true).commit();
        WebViewFragment page = openGodfather(null);
        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).flurryAd("GODFATHER_LIST_NEW", "{}");
        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).tapjoyAd();
        // Idling runs anything the two calls posted, so the empty results below are final.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.rewardAd);
        // The \w+ pattern covers both buttons at once; the scripts are printed if the check fails.
        assertTrue(NewsSocketTest.scripts(page).toString(), statuses(page, "rewardLaunchButton\\w+").isEmpty());
        assertNull(dialogTitle());
    }

    /** A future gf_ad_status forbids Tapjoy; a Tapjoy that never connected is an error. */
    @Test
    public void tapjoyNotAllowedWhileTheAdDateIsAheadAndErrorWhenNotConnected() throws Exception {
        // The ad status date lies one hour (3600000 ms) ahead.
        WebViewFragment page = openGodfather(new Date(System.currentTimeMillis() + 3600_000L));
        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).tapjoyAd();
        // 5 is the not-allowed status, and no placement is created.
        AppTestSupport.waitFor("not allowed", () -> statuses(page, "rewardLaunchButtonTapjoy").equals(List.of(5)));
        assertNull(page.tapjoyPlacement);

        // With the date still ahead, tapjoyConnected false turns the next request into the error
        // status 4 and the unavailable dialog.
        TurfWarsApplication.getInstance().tapjoyConnected = false;
        ((JsBridge) shadowOf(page.webView).getJavascriptInterface("android")).tapjoyAd();
        AppTestSupport.waitFor("the unavailable dialog", () -> "Tapjoy is Unavailable".equals(dialogTitle()));
        AppTestSupport.waitFor("error", () -> statuses(page, "rewardLaunchButtonTapjoy").equals(List.of(5, 4)));
    }
}
