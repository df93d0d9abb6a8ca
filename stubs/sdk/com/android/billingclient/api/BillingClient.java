/*
 * Stand-in for the Google Play Billing client (the store can't be reached here): only the members
 * the project calls, answered from PlayStore. Every answer comes on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas the real client's build throws unless this was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    void post(Runnable answer) {
        mainHandler.post(answer);
    }

    /**
     * Always answers OK at once without connecting, so onBillingServiceDisconnected is never
     * called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = PlayStore.catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        int code = PlayStore.queryResponseCode;
        // The store sells one-time products only.
        List<Purchase> owned = new ArrayList<>();
        if (code == BillingResponseCode.OK && params.productType.equals(ProductType.INAPP)) {
            owned.addAll(PlayStore.owned.values());
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(code), owned));
    }

    /** Opens the store's purchase screen; the tests' PlayStoreBuyer.answerPurchaseFlow is the user's answer. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetails.getProductId();
        if (PlayStore.ownedPurchase(productId) != null) {
            return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
        }
        // No purchase screen appears; the client and product are only stored for the later answer,
        // and an owned product is refused before that.
        PlayStore.flowClient = this;
        PlayStore.flowProductId = productId;
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        int code = PlayStore.owned.remove(params.purchaseToken) != null
                ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = PlayStore.acknowledge(params.purchaseToken) ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }
}
