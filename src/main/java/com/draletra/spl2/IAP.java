/*
 * Connects Google Play billing, through a BillingDataSource, to native code declared here as
 * static native methods. Native code first passes the product list as JSON to
 * setProductIdentifiers. It then calls requestProducts, buyButtonPressed or restoreInAppPurchase,
 * and each of these posts work to the UI thread of AppActivity.StickCricketInstance and runs it on
 * a lazily created singleton. requestSKUs builds the data source on its first run and attaches
 * permanent observers that send prices, load state, new purchases and ad-free ownership back
 * through the native callbacks. The SKU array and the load flag are static and shared by every
 * caller.
 */
package com.draletra.spl2;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.draletra.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IAP {
    private static final String TAG = "IAP";

    /**
     * Stays null until the first requestSKUs run creates it, so buy and the observer helpers
     * depend on that call having happened first.
     */
    private BillingDataSource billingDataSource;
    private static IAP instance = null;
    /**
     * Full product list taken from JSON by setProductIdentifiers; requestSKUs returns early while
     * it is null.
     */
    private static String[] allPurchaseSkus = null;
    /**
     * Becomes true when the first product details arrive and is never reset.
     */
    private static boolean purchasesLoaded = false;
    /**
     * Passed unchanged as the first argument of nativeInAppPurchase and nativeInAppRestore.
     */
    private final String nativeSecurityKey = "NATIVE_SECURITY_KEY_PLACEHOLDER";
    /**
     * Instance state, so the ad-free callback fires at most once for the singleton, however many
     * adfree SKUs are observed.
     */
    private boolean adFreeEntitlementNotified = false;

    public IAP(){
    }

    static void buyButtonPressed(final String productID)
    {
        // Hops onto the UI thread, so the purchase starts later and this method returns before buy
        // runs.
        AppActivity.StickCricketInstance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getInstance().buy(productID);
                }
        });
    }

    public static IAP getInstance() {
        if (instance == null)
        {
            instance = new IAP();
        }
        return instance;
    }

    static boolean isProductExistInValidBundleList(@NonNull String productID)
    {
        // Expects setProductIdentifiers to have run first, because it wraps the static array
        // directly.
        List<String> validBundleList = Arrays.asList(allPurchaseSkus);
        return validBundleList.contains(productID);
    }

    public static String[] jsonToArray(@NonNull String json) throws JSONException {
        ArrayList<String> array = new ArrayList<>();
        JSONArray arr = new JSONArray(json);
        final int numElements = arr.length();
        for(int i=0; i < numElements; i++) {
            // Each element is turned into text with toString, so the input ["coins_100", 5] gives
            // {"coins_100", "5"}. Malformed JSON throws JSONException to the caller.
            array.add( arr.get(i).toString() );
        }
        return array.toArray(new String[0]);
    }

    /**
     * Subscribe to live ownership of a one-time ad-free SKU and forward
     * the result to the native layer. Used only for products whose SKU
     * contains "adfree". Fires once per singleton lifetime.
     */
    private void observeAdFreeEntitlement(String sku) {
        // observeForever is never removed, so the observer lives as long as the data source. The
        // flag is checked inside the lambda because several SKUs can share it.
        billingDataSource.isPurchased(sku).observeForever(purchased -> {
            if (Boolean.TRUE.equals(purchased) && !adFreeEntitlementNotified) {
                adFreeEntitlementNotified = true;
                Log.d(TAG, "Ad-free entitlement owned for sku=" + sku + ", notifying native layer");
                nativeAdFreeEntitlementOwned();
            }
        });
    }

    /**
     * Keeps a live observer on each product's details so price updates
     * propagate to the native layer whenever the details change.
     */
    private void observeProductPrice(String itemName) {
        billingDataSource.observeProductDetails(itemName).observeForever(productDetails -> {
            // Every emission sets the flag and calls nativePurchasesLoaded again, even when the
            // product has no one-time offer.
            purchasesLoaded = true;
            nativePurchasesLoaded();

            ProductDetails.OneTimePurchaseOfferDetails offer = productDetails.getOneTimePurchaseOfferDetails();
            // A null offer means there are no one-time purchase details, so no price is sent for
            // that SKU.
            if (offer != null) {
                nativeSetItemPrice(itemName, offer.getFormattedPrice());
                // Micros are passed as a decimal string. For example, a price of 0.99 arrives as
                // 990000 and is sent as "990000".
                nativeSetItemPriceMicros(itemName, Long.toString(offer.getPriceAmountMicros()));
            }
        });
    }

    static boolean productsLoaded()
    {
        return purchasesLoaded;
    }

    static void requestProducts()
    {
        AppActivity.StickCricketInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().requestSKUs();
            }
        });
    }

    /*
    Query all purchases and notify the native layer of each restored item.
     */
    private void restore() {
        Log.d(TAG, "restoreInAppPurchase: starting restore");
        // If products were never requested, the restore still reports success, with no SKUs, so
        // native code is not left waiting.
        if (billingDataSource == null) {
            Log.w(TAG, "restoreInAppPurchase: billingDataSource not initialised, signalling restored");
            nativePurchasesRestored();
            return;
        }
        billingDataSource.queryInappPurchasesAsync((result, purchases) -> {
                // An empty list still counts as a successful restore with nothing restored. Only a
                // null list is reported as a failure.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        for (String sku : purchase.getProducts()) {
                               Log.d(TAG, "restoreInAppPurchase: restoring sku=" + sku);
                               // A purchase can contain several products, and each one is restored
                               // separately under the same key.
                               nativeInAppRestore(nativeSecurityKey, sku);
                        }
                    }
                    Log.d(TAG, "restoreInAppPurchase: signalling nativePurchasesRestored");
                    nativePurchasesRestored();
                } else {
                       Log.w(TAG, "restoreInAppPurchase: purchases list is null, result=" + result.getResponseCode());
                       Log.d(TAG, "restoreInAppPurchase: signalling nativePurchasesRestoreFailed");
                       nativePurchasesRestoreFailed();
                }
        });
    }

    static void restoreInAppPurchase()
    {
        AppActivity.StickCricketInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getInstance().restore();
            }
        });
    }

    static void setProductIdentifiers(@NonNull String identifiers) throws JSONException
    {
        // Replaces the whole list. It only takes effect on the next requestSKUs run.
        allPurchaseSkus = jsonToArray(identifiers);
        Log.v(TAG, "setProductIdentifiers -> allPurchaseSkus = " + allPurchaseSkus.toString());
    }

    @SuppressLint("LogNotTimber")
    static void trackIAPAdjustEvent(int bundleQuantity)
    {
        Log.d(TAG, "trackIAPAdjustEvent -> bundleQuantity=" + bundleQuantity);
    }

    /*
    Log purchase data
     */
    @SuppressLint("LogNotTimber")
    static void trackPurchaseEvent(String productID, double price, String currencyCode, String orderID, String token) {
        Log.d(TAG, "trackPurchaseEvent -> name=" + productID + ", price=" + price + ", currency=" + currencyCode);
    }

    void buy(@NonNull String productID)
    {
        Log.v(TAG, "buy -> productID = " + productID);
        billingDataSource.launchBillingFlow(AppActivity.StickCricketInstance, productID);
    }

    void requestSKUs() {
        Log.d(TAG, "requestSKUs");

        // Without identifiers there is nothing to query, and nothing is created or signalled.
        if (allPurchaseSkus == null) {
            return;
        }
        ArrayList<String> inappList = new ArrayList<>();
        for (String sku : allPurchaseSkus) {
            // Filtering by substring: with {"coins_100", "adfree"} the second list becomes
            // {"coins_100"}. The full list and the filtered list are both handed to the data
            // source.
            if (!sku.contains("adfree")) {
                inappList.add(sku);
            }
        }
        String[] moreInApps = inappList.toArray(new String[0]);

        if (this.billingDataSource != null) {
            // Service already created — just register any newly downloaded skus.
            List<String> skus = this.billingDataSource.addKnownInappSkus(allPurchaseSkus, moreInApps);
            for (String sku : skus) {
                observeProductPrice(sku);
                if (sku.contains("adfree")) {
                    observeAdFreeEntitlement(sku);
                }
            }
        } else {
            // First call: create the BillingDataSource singleton once.
            this.billingDataSource = BillingDataSource.getInstance(
                    AppActivity.StickCricketInstance.getApplication(),
                    allPurchaseSkus,
                    null,
                    moreInApps,
                    filteredProductIDs -> IAP.nativeInAppFailed(filteredProductIDs),
                    () -> IAP.nativeInAppPending()
            );

            for (String skuToQuery : allPurchaseSkus) {
                observeProductPrice(skuToQuery);
            }

            // Each new purchase is sent once per contained SKU. The original JSON goes as the
            // transaction, and the discount JSON is always empty here.
            this.billingDataSource.observeNewPurchasesFull().observeForever(purchase -> {
                final String token = purchase.getOriginalJson();
                final String signature = purchase.getSignature();
                final String orderId = purchase.getOrderId();
                final ArrayList<String> purchaseProducts = purchase.getSkus();
                final int numProducts = purchaseProducts.size();
                for (int i = 0; i < numProducts; i++) {
                    final String currentSku = purchaseProducts.get(i);
                    nativeInAppPurchase(nativeSecurityKey, currentSku, token, signature, orderId, "");
                }
            });

            // Register ad-free entitlement observers once, at creation time.
            for (String sku : allPurchaseSkus) {
                if (sku.contains("adfree")) {
                    observeAdFreeEntitlement(sku);
                }
            }
        }
    }

    /**
     * Implemented by native code. The library that provides these methods must be loaded before
     * any callback in this class fires.
     */
    private static native void nativeInAppPurchase(String securityKey, String sku, String transaction,
                                                  String signature, String orderId, String discountJSON);

    private static native void nativeInAppConsumptionFailed();

    private static native void nativeInAppRestore(String securityKey, String sku);

    private static native void nativeInAppFailed(String productIDsJSON);

    private static native void nativeInAppPending();

    private static native void nativePurchaseInitiated();

    private static native void nativePurchasesRestored();

    private static native void nativePurchasesRestoreFailed();

    private static native void nativePurchasesLoaded();

    private static native void nativeSetItemPrice(String sku, String formattedPrice);

    private static native void nativeSetItemPriceMicros(String sku, String priceMicros);

    private static native void nativeAdFreeEntitlementOwned();
}
