/*
 * Starts from the check-in JSON with only the id, points and product id; applyDetails then fills
 * in the billing fields.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A store product from the check-in's iappr list, completed by the billing service's SKU details.
 */
public class StoreItem {
    public int iapId;
    public int respectPoints;
    public String productId;
    public String name;
    public String price;
    public String currency;
    public String description;
    public String type;

    public StoreItem(JSONObject iap) {
        // Missing keys give 0 for the ints and "" for productId.
        iapId = iap.optInt("iapid");
        respectPoints = iap.optInt("respect_points");
        productId = iap.optString("product_id");
    }

    public void applyDetails(JSONObject details) {
        // Each optString falls back to the current value, so a key absent from details keeps what
        // was there, including null.
        productId = details.optString("productId", productId);
        type = details.optString("type", type);
        price = details.optString("price", price);
        currency = details.optString("price_currency_code", currency);
        name = details.optString("title", name);
        description = details.optString("description", description);
    }
}
