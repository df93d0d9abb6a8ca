/*
 * Stand-in for the Play Store behind the billing client (the store can't be reached here). It
 * answers unpaid: its catalogue comes from a test's own calls, and only the tests' PlayStoreBuyer
 * adds an owned purchase or answers the purchase screen.
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayStore {

    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Owned purchases by purchase token. */
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    static int queryResponseCode = BillingClient.BillingResponseCode.OK;
    static BillingClient flowClient;
    static String flowProductId;
    private static int orders;

    private PlayStore() {
    }

    public static void addProduct(String productId, String formattedPrice, long priceAmountMicros) {
        catalogue.put(productId, new ProductDetails(productId, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(formattedPrice, priceAmountMicros)));
    }

    public static void setQueryResponseCode(int responseCode) {
        queryResponseCode = responseCode;
    }

    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned.values());
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        queryResponseCode = BillingClient.BillingResponseCode.OK;
        flowClient = null;
        flowProductId = null;
    }

    static Purchase ownedPurchase(String productId) {
        for (Purchase purchase : owned.values()) {
            // Owned purchases are searched in the order they were added, so if two match one
            // product the older one is returned.
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    static boolean acknowledge(String purchaseToken) {
        Purchase purchase = owned.get(purchaseToken);
        if (purchase == null) {
            return false;
        }
        owned.put(purchaseToken, newPurchase(purchase.getProducts().get(0), purchase.getPurchaseState(), true, purchase.getOrderId()));
        return true;
    }

    static Purchase newPurchase(String productId, int purchaseState, boolean acknowledged) {
        orders++;
        // Order numbers keep counting across a run because reset does not clear them, so no two
        // purchases share an order id or token.
        return newPurchase(productId, purchaseState, acknowledged, "GPA.0000-0000-0000-" + orders);
    }

    private static Purchase newPurchase(String productId, int purchaseState, boolean acknowledged, String orderId) {
        try {
            JSONObject json = new JSONObject()
                    .put("orderId", orderId)
                    .put("productIds", new JSONArray().put(productId))
                    .put("purchaseToken", "token-" + orderId)
                    .put("purchaseState", purchaseState)
                    .put("acknowledged", acknowledged);
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
