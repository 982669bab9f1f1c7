/*
 * Robolectric tests that drive the store screen of a returning player against the local test
 * server and a faked Play billing service. Each test starts a fresh server, registers a player,
 * then restarts the app so the second check-in brings the store's items. installBilling must run
 * before openStore for SKU details to arrive; without it the item list stays empty. buyAndPay then
 * plays Play's part: it starts a purchase, hands the activity a purchase result with request code
 * 1001 and waits for the dialog the server's verdict produces.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.solrito.turfwars.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.AppTestSupport.waitFor;

/** The store: the check-in's items with their SKU details, buying, and verifying a purchase with the server. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends AppTestSupport {
    /**
     * Action of the billing bind intent; installBilling tells the package manager to resolve it
     * only within the com.android.vending package.
     */
    static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * The MainActivity of the second start, set anew before every test; openStore and the helpers
     * read its screen manager and fragments.
     */
    MainActivity activity;

    @Before
    public void startReturningPlayer() throws Exception {
        // server and app are fields inherited from AppTestSupport; server also records verify
        // requests and credited purchases for the assertions.
        server = AppTestSupport.startServer();
        // A player registers, then starts the app again: the returning player's check-in brings the store's items.
        AppTestSupport.startLoggedIn().pause().stop().destroy();
        // Runs between the two starts and is given the same server's base URL, so the restarted
        // app checks in with the server the player registered on.
        AppTestSupport.resetSingletons(server.getBaseUrl());
        app = AppTestSupport.startApp();
        activity = app.get();
        // Waits until the check-in has filled pendingAds and the home web view is on top;
        // openStore casts the top fragment to WebViewFragment and would throw a ClassCastException
        // if called earlier.
        waitFor("the returning player's tabs", () -> !UserSession.getInstance().pendingAds.isEmpty()
                && activity.screenManager.getTopFragment() instanceof WebViewFragment);
    }

    /** Installs a billing service under the intent StoreFragment resolves. */
    void installBilling(BillingService.Stub service) {
        ComponentName component = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        // Both registrations are needed: the ResolveInfo lets the store find a service for the
        // BIND intent, and the bind call to that component then connects to the given stub.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(BIND).setPackage("com.android.vending"), info);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(component, service);
    }

    /** The home page asks for the store, as its "store" link does. */
    StoreFragment openStore() {
        WebViewFragment home = (WebViewFragment) activity.getScreenManager().getTopFragment();
        ((JsBridge) shadowOf(home.webView).getJavascriptInterface("android")).openStore("0");
        waitFor("the store", () -> activity.getScreenManager().getTopFragment() instanceof StoreFragment);
        // The fragment is fetched by its "store" tag rather than from the screen manager, so the
        // test holds the exact instance it will inspect.
        return (StoreFragment) activity.getFragmentManager().findFragmentByTag("store");
    }

    StoreFragment openStoreWithProducts(BillingService.Stub service) {
        installBilling(service);
        StoreFragment store = openStore();
        // Waits on both conditions: the list must be filled and the verification overlay hidden
        // before a test may buy.
        waitFor("the SKU details", () -> !store.items.isEmpty() && store.verificationLayout.getVisibility() == View.GONE);
        return store;
    }

    /** By the test's own call, Play takes the purchase: its buy intent is given instead of "unpaid". */
    static class PayingBillingService extends UnpaidBillingService {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // Response code 0 with a pending intent for the purchase action; FLAG_IMMUTABLE is
            // given because newer Android versions reject a PendingIntent that states no
            // mutability.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }
    }

    /** The purchase screen's result for the store's last buyItem, as Play hands it back with request code 1001. */
    Intent purchase(String orderId, String productId, String payload, String token) throws Exception {
        // payload is a parameter so a test can pass either store.purchasePayload, which the store
        // accepts, or another string, which it drops.
        JSONObject data = new JSONObject().put("orderId", orderId).put("packageName", activity.getPackageName())
                .put("productId", productId).put("purchaseTime", 1500000000000L).put("purchaseState", 0)
                .put("developerPayload", payload).put("purchaseToken", token);
        // A fixed signature string goes with the data; the Play extras carry response code 0 as a
        // successful purchase.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data.toString())
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
    }

    /** Buys the first item and hands back a purchase of productId; returns the dialog the reply shows. */
    AlertDialog buyAndPay(StoreFragment store, String orderId, String productId, String token) throws Exception {
        // Captured so the wait below can spot a new dialog by identity; an older dialog with the
        // same title would otherwise pass.
        AlertDialog before = latestDialog();
        store.buyItem(store.items.get(0));
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(store.canGoBack());
        // Must come before the result: a token that was never allowed cannot be consumed, and the
        // store then shows "Connection Error" instead of contacting the server.
        UnpaidBillingService.allowConsume(token);
        activity.onActivityResult(1001, Activity.RESULT_OK, purchase(orderId, productId, store.purchasePayload, token));
        waitFor("the server's reply", () -> latestDialog() != before);
        assertEquals(0, store.pendingCount);
        assertTrue(store.canGoBack());
        assertEquals(View.GONE, store.verificationLayout.getVisibility());
        return latestDialog();
    }

    static String title(AlertDialog dialog) {
        // String.valueOf turns a missing title into "null" instead of throwing.
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    static AlertDialog latestDialog() {
        // Robolectric's most recently shown dialog; null when none was shown in this test, which
        // one test relies on.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void theStoreListsTheCheckinsItemsWithTheirSkuDetails() throws Exception {
        StoreFragment store = openStoreWithProducts(new UnpaidBillingService());

        List<String> ids = new ArrayList<>();
        for (StoreItem item : store.items) {
            ids.add(item.productId);
        }
        // The items keep the check-in's order, and only products the billing service knows appear.
        assertEquals("[respect_100, respect_550, respect_1200]", ids.toString());
        StoreItem first = store.items.get(0);
        assertEquals(100, first.respectPoints);
        assertEquals("$0.99", first.price);
        assertEquals("inapp", first.type);
        // describeScreen doubles as the failure message; the row label has two spaces between the
        // points and the price.
        assertTrue(AppTestSupport.describeScreen(activity), AppTestSupport.describeScreen(activity).contains("\"100 Respect Points  $0.99\""));
    }

    @Test
    public void buyingWithoutPaymentShowsThePurchaseError() throws Exception {
        StoreFragment store = openStoreWithProducts(new UnpaidBillingService());
        ListView table = store.getView().findViewById(com.solrito.turfwars.R.id.store_table);

        // A click on row 0 of the list reaches buyItem; the unpaid service's refusal ends in a
        // Purchase Error whose message carries the code "3:Billing Unavailable".
        table.performItemClick(null, 0, 0);

        AlertDialog dialog = latestDialog();
        assertEquals("Purchase Error", title(dialog));
        assertTrue(shadowOf(dialog).getMessage().toString().contains("3:Billing Unavailable"));
        assertTrue(store.canGoBack());
    }

    @Test
    public void withNoBillingServiceBuyingShowsBillingUnavailable() throws Exception {
        StoreFragment store = openStore();
        // No billing service was installed, so no items were loaded; the item is built by hand
        // from check-in style JSON.
        assertTrue(store.items.isEmpty());

        store.buyItem(new StoreItem(new JSONObject("{\"iapid\":1,\"respect_points\":100,\"product_id\":\"respect_100\"}")));

        // With no service bound, the title is "Billing Error", distinct from the "Purchase Error"
        // of a bound service that refuses.
        assertEquals("Billing Error", title(latestDialog()));
        assertTrue(store.canGoBack());
    }

    @Test
    public void aPurchaseIsVerifiedByTheServerAndItsReplyShown() throws Exception {
        StoreFragment store = openStoreWithProducts(new PayingBillingService());

        AlertDialog dialog = buyAndPay(store, "GPA.1", "respect_100", "token-1");

        assertEquals("Success!", title(dialog));
        assertEquals(1, server.verifiedPurchases.size());
        JSONObject credited = server.verifiedPurchases.get(0);
        assertEquals("GPA.1", credited.getString("orderId"));
        assertEquals("respect_100", credited.getString("productId"));
        // The server credits the purchase to the player of the current session, matched by
        // player_enid.
        assertEquals(UserSession.getInstance().playerEnid, credited.getLong("player_enid"));
    }

    @Test
    public void aRepeatedOrderIsAlreadyCreditedAndAnUnknownProductIsRefused() throws Exception {
        StoreFragment store = openStoreWithProducts(new PayingBillingService());
        assertEquals("Success!", title(buyAndPay(store, "GPA.1", "respect_550", "token-1")));

        // Same order ID under a new token: the server reports it as already credited and records
        // nothing more; an unknown product is refused the same way, leaving verifiedPurchases at
        // one.
        assertEquals("Already Credited", title(buyAndPay(store, "GPA.1", "respect_550", "token-2")));
        assertEquals("Nonexistent Product", title(buyAndPay(store, "GPA.2", "respect_9", "token-3")));
        assertEquals(1, server.verifiedPurchases.size());
    }

    @Test
    public void aPurchaseWithAnotherPayloadOrThatCannotBeConsumedIsNotSent() throws Exception {
        StoreFragment store = openStoreWithProducts(new PayingBillingService());

        // Not the payload of the store's last buyItem: consumed, then dropped without a word.
        store.buyItem(store.items.get(0));
        UnpaidBillingService.allowConsume("token-1");
        // The payload differs from store.purchasePayload, so the purchase is consumed but never
        // verified: nothing is pending, no dialog appears and the overlay stays hidden.
        activity.onActivityResult(1001, Activity.RESULT_OK, purchase("GPA.1", "respect_100", "another", "token-1"));
        assertEquals(0, store.pendingCount);
        assertNull(latestDialog());
        assertEquals(View.GONE, store.verificationLayout.getVisibility());

        // A token Play will not consume.
        store.buyItem(store.items.get(0));
        // allowConsume was not called for this token, so consuming fails before any request is
        // sent.
        activity.onActivityResult(1001, Activity.RESULT_OK, purchase("GPA.2", "respect_100", store.purchasePayload, "never-allowed"));
        assertEquals(0, store.pendingCount);
        assertEquals("Connection Error", title(latestDialog()));
        assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Error processing purchase"));

        // Only the next, good purchase reaches the server.
        assertEquals("Success!", title(buyAndPay(store, "GPA.3", "respect_100", "token-3")));
        // Exactly one verify request in the whole test proves that neither of the first two
        // purchases reached the server.
        assertEquals(1, server.requests.stream().filter("POST /api/store/verify"::equals).count());
        assertEquals("GPA.3", server.verifiedPurchases.get(0).getString("orderId"));
    }
}
