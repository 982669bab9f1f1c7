// Stand-in for the Play Store's billing service, answering as for a user who cannot pay: products
// are listed, buying is unavailable (3), nothing is owned, and only tokens allowed by a test can
// be consumed. Nothing registers it; a test binds it itself.
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class UnpaidBillingService extends BillingService.Stub {
    private static final Set<String> consumable = Collections.synchronizedSet(new HashSet<String>());

    public static void allowConsume(String token) {
        consumable.add(token);
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return consumable.remove(purchaseToken) ? 0 : 8;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return response(3);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle b = response(0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus != null) {
            for (String sku : skus) {
                Map<String, String> d = new LinkedHashMap<String, String>();
                d.put("productId", sku);
                d.put("type", type);
                d.put("price", "$0.99");
                d.put("price_currency_code", "USD");
                d.put("title", sku);
                d.put("description", sku);
                details.add(new JSONObject(d).toString());
            }
        }
        Bundle b = response(0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }
}
