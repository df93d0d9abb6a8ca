/*
 * Checks the in-app purchase bridge against a scripted store. Each test sets up a product
 * catalogue and names the products the game asks for. It then buys, restores or pre-loads
 * purchases and compares the native calls recorded. A purchase is made by pressing buy, then
 * answering the store's purchase screen with a response code and a purchase state. idle lets the
 * store's callbacks run on the main looper. Consumables are expected to be consumed once they
 * reach native code, while the ad-free product is acknowledged and kept.
 */
package com.draletra.spl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.PlayStoreBuyer;
import com.android.billingclient.api.Purchase.PurchaseState;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

public class IAPTest extends GameTest {

    /**
     * The security key that native purchase and restore calls are expected to carry as their first
     * argument.
     */
    private static final String KEY = "NATIVE_SECURITY_KEY_PLACEHOLDER";

    @Before
    public void storeCatalogue() {
        // Each product has a shown price and a price in micros, so 990000 micros is $0.99.
        PlayStore.addProduct("coins_100", "$0.99", 990000);
        PlayStore.addProduct("adfree", "$2.99", 2990000);
        PlayStore.addProduct("adfree_bundle", "$3.99", 3990000);
    }

    /**
     * The ids must form a JSON array, and requestProducts does nothing until ids have been set.
     */
    private static void requestProducts(String json) throws JSONException {
        IAP.setProductIdentifiers(json);
        IAP.requestProducts();
        idle();
    }

    private static void buy(String sku, int responseCode, int purchaseState) {
        IAP.buyButtonPressed(sku);
        // Answers the purchase screen opened by the press, so it only makes sense after a press
        // that reached the store.
        PlayStoreBuyer.answerPurchaseFlow(responseCode, purchaseState);
        idle();
    }

    private static int count(String prefix) {
        return (int) calls().stream().filter(call -> call.startsWith(prefix)).count();
    }

    @Test
    public void productListSendsEachKnownProductsPrices() throws JSONException {
        launch();
        calls().clear();
        // Paid while the game was closed and not consumed yet: the game hears of it, then it is consumed.
        PlayStoreBuyer.addPurchase("coins_100", PurchaseState.PURCHASED);
        // gems_unknown is not in the catalogue, so no price calls are sent for it.
        requestProducts("[\"coins_100\",\"adfree\",\"gems_unknown\"]");
        assertEquals(1, count("nativeInAppPurchase(" + KEY + ", coins_100, {"));
        assertEquals(List.of(), PlayStore.ownedPurchases());
        assertTrue(calls().containsAll(List.of("nativePurchasesLoaded()",
                "nativeSetItemPrice(coins_100, $0.99)", "nativeSetItemPriceMicros(coins_100, 990000)",
                "nativeSetItemPrice(adfree, $2.99)", "nativeSetItemPriceMicros(adfree, 2990000)")));
        assertEquals(7, calls().size());
        assertTrue(IAP.productsLoaded());
        assertTrue(IAP.isProductExistInValidBundleList("adfree"));
        assertFalse(IAP.isProductExistInValidBundleList("gems_100"));

        calls().clear();
        // Asking again with one more id sends prices only for the new product, not for those
        // already sent.
        requestProducts("[\"coins_100\",\"adfree\",\"gems_unknown\",\"adfree_bundle\"]");
        assertEquals(List.of("nativePurchasesLoaded()",
                "nativeSetItemPrice(adfree_bundle, $3.99)", "nativeSetItemPriceMicros(adfree_bundle, 3990000)"), calls());
    }

    @Test
    public void nothingIsQueriedBeforeIdsAndMalformedIdsThrow() {
        launch();
        calls().clear();
        IAP.requestProducts();
        idle();
        assertEquals(List.of(), calls());
        assertFalse(IAP.productsLoaded());
        // A JSON object instead of an array throws.
        assertThrows(JSONException.class, () -> IAP.setProductIdentifiers("{\"coins_100\"}"));
    }

    @Test
    public void buyingAConsumableReachesNativeAndItCanBeBoughtAgain() throws JSONException {
        launch();
        requestProducts("[\"coins_100\"]");
        calls().clear();
        buy("coins_100", BillingResponseCode.OK, PurchaseState.PURCHASED);
        assertEquals(1, calls().size());
        // The call carries the key, the sku, the purchase JSON, an empty signature, an order id
        // starting with GPA and an empty discount JSON.
        assertTrue(calls().get(0).matches("nativeInAppPurchase\\(" + KEY
                + ", coins_100, \\{.*\"productIds\":\\[\"coins_100\"\\].*\\}, , GPA[.0-9-]+, \\)"));
        // Consuming the purchase empties the owned list, which is why the same product can be
        // bought again below.
        assertEquals(List.of(), PlayStore.ownedPurchases());

        buy("coins_100", BillingResponseCode.OK, PurchaseState.PURCHASED);
        assertEquals(2, count("nativeInAppPurchase(" + KEY + ", coins_100"));
    }

    @Test
    public void pendingAndFailedPurchasesReachNative() throws JSONException {
        launch();
        requestProducts("[\"coins_100\"]");
        calls().clear();
        buy("coins_100", BillingResponseCode.OK, PurchaseState.PENDING);
        // The pending purchase holds the product: the store refuses to sell it again.
        IAP.buyButtonPressed("coins_100");
        PlayStore.reset();
        buy("coins_100", BillingResponseCode.USER_CANCELED, 0);
        // An id that was never loaded fails at once, without a purchase screen, and its failure is
        // also sent as a one-element JSON array.
        IAP.buyButtonPressed("gems_unknown");
        // The expected order is the pending result, the refused repeat, the cancellation, then the
        // unknown id.
        assertEquals(List.of("nativeInAppPending()", "nativeInAppFailed([\"coins_100\"])",
                "nativeInAppFailed([\"coins_100\"])", "nativeInAppFailed([\"gems_unknown\"])"), calls());
    }

    @Test
    public void adFreeEntitlementIsSentOnceAndTheProductIsKept() throws JSONException {
        launch();
        PlayStoreBuyer.addPurchase("adfree", PurchaseState.PURCHASED);
        requestProducts("[\"adfree_bundle\"]");
        // adfree is owned but is not yet among the requested ids, so no entitlement is sent.
        assertEquals(0, count("nativeAdFreeEntitlementOwned()"));
        // An owned ad-free id that only a later list names.
        requestProducts("[\"adfree_bundle\",\"adfree\"]");
        assertEquals(1, count("nativeAdFreeEntitlementOwned()"));
        // The ad-free purchase is acknowledged and stays owned rather than being consumed.
        assertTrue(PlayStore.ownedPurchases().get(0).isAcknowledged());

        // Buying another ad-free product reaches native code as a purchase but does not send the
        // entitlement a second time.
        buy("adfree_bundle", BillingResponseCode.OK, PurchaseState.PURCHASED);
        assertEquals(1, count("nativeAdFreeEntitlementOwned()"));
        assertEquals(1, count("nativeInAppPurchase("));
    }

    @Test
    public void restoreSendsEachOwnedProductThenDone() throws JSONException {
        launch();
        calls().clear();
        IAP.restoreInAppPurchase();
        // Before any store query, restore reports done at once, without waiting for the looper and
        // with nothing before it.
        assertEquals(List.of("nativePurchasesRestored()"), calls());

        PlayStoreBuyer.addPurchase("adfree", PurchaseState.PURCHASED);
        PlayStoreBuyer.addPurchase("gem_pack_500", PurchaseState.PENDING);
        requestProducts("[\"coins_100\",\"adfree\"]");
        assertEquals(1, count("nativeAdFreeEntitlementOwned()"));
        calls().clear();
        IAP.restoreInAppPurchase();
        idle();
        // Only the purchased product is restored, and the pending gem_pack_500 is left out.
        assertEquals(List.of("nativeInAppRestore(" + KEY + ", adfree)", "nativePurchasesRestored()"), calls());

        calls().clear();
        // A failed query turns restore into the single failure call, with no done call.
        PlayStore.setQueryResponseCode(BillingResponseCode.ERROR);
        IAP.restoreInAppPurchase();
        idle();
        assertEquals(List.of("nativePurchasesRestoreFailed()"), calls());
    }

    @Test
    public void trackingWritesItsLogLines() {
        // This test needs no launch. The logged text leaves out the order id and the token.
        IAP.trackIAPAdjustEvent(3);
        IAP.trackPurchaseEvent("coins_100", 0.99, "USD", "GPA.1", "token");
        List<String> log = ShadowLog.getLogsForTag("IAP").stream().map(item -> item.msg).toList();
        assertEquals(List.of("trackIAPAdjustEvent -> bundleQuantity=3",
                "trackPurchaseEvent -> name=coins_100, price=0.99, currency=USD"), log);
    }
}
