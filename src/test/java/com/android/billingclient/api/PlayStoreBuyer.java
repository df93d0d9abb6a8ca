/*
 * The tests' side of the store stand-in PlayStore: only here may a purchase be owned or the
 * purchase screen be answered, so no start or run of the app owns a product without paying.
 */
package com.android.billingclient.api;

import java.util.Collections;

public final class PlayStoreBuyer {

    private PlayStoreBuyer() {
    }

    /** A purchase the user already owns, made before this run. */
    public static Purchase addPurchase(String productId, int purchaseState) {
        Purchase purchase = PlayStore.newPurchase(productId, purchaseState, false);
        PlayStore.owned.put(purchase.getPurchaseToken(), purchase);
        return purchase;
    }

    /** The user's answer on the open purchase screen: a response code and, when OK, the purchase's state. */
    public static void answerPurchaseFlow(int responseCode, int purchaseState) {
        BillingClient client = PlayStore.flowClient;
        String productId = PlayStore.flowProductId;
        PlayStore.flowClient = null;
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            client.post(() -> client.listener.onPurchasesUpdated(new BillingResult(responseCode), null));
            return;
        }
        Purchase purchase = addPurchase(productId, purchaseState);
        client.post(() -> client.listener.onPurchasesUpdated(new BillingResult(responseCode),
                Collections.singletonList(purchase)));
    }
}
