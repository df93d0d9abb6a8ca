/*
 * Connects one billing client per process and turns its asynchronous answers into LiveData: a
 * details holder and an ownership flag for each known product id, plus the latest purchase that is
 * new to the game. When the connection is set up, it asks for details of the in-app and
 * subscription products and for the owned in-app purchases. processPurchases then marks ownership,
 * publishes new purchases, and either consumes auto-consume products or acknowledges the rest.
 * launchBillingFlow remembers the product being bought, so a failure before launch or in
 * onPurchasesUpdated reports it to the failed listener. Products added after connection are
 * queried at once by addKnownInappSkus.
 */
package com.draletra.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the billing client connected and exposes product details, ownership and new purchases as
 * LiveData. One instance per process; every billing answer arrives on the main thread.
 */
public class BillingDataSource implements PurchasesUpdatedListener, BillingClientStateListener {

    public interface OnPurchaseFailedListener {
        void onPurchaseFailed(String productIdsJson);
    }

    public interface OnPurchasePendingListener {
        void onPurchasePending();
    }

    private static final String TAG = "BillingDataSource";
    private static BillingDataSource instance;

    private final BillingClient billingClient;
    private final List<String> knownInappSkus = new ArrayList<>();
    private final List<String> knownSubscriptionSkus = new ArrayList<>();
    /**
     * Ids whose purchases are consumed after processing; an id here need not be among the known
     * skus.
     */
    private final Set<String> autoConsumeSkus = new HashSet<>();
    private final OnPurchaseFailedListener failedListener;
    private final OnPurchasePendingListener pendingListener;
    /**
     * Both maps get their holders together in addSkus, so they have the same keys; a holder's
     * value stays null until the store answers.
     */
    private final Map<String, MutableLiveData<ProductDetails>> productDetails = new HashMap<>();
    private final Map<String, MutableLiveData<Boolean>> purchased = new HashMap<>();
    private final MutableLiveData<Purchase> newPurchases = new MutableLiveData<>();
    /**
     * Set true only after a setup answer of OK and false on disconnect; addKnownInappSkus reads it
     * to decide whether to query at once.
     */
    private boolean connected;
    /** The products of the purchase flow under way, reported if it fails. */
    private List<String> flowSkus = Collections.emptyList();

    private BillingDataSource(Application application, String[] knownInappSkus, String[] knownSubscriptionSkus,
                              String[] autoConsumeSkus, OnPurchaseFailedListener failedListener,
                              OnPurchasePendingListener pendingListener) {
        this.failedListener = failedListener;
        this.pendingListener = pendingListener;
        // In-app ids are added first, so an id given in both arrays is kept only as in-app,
        // because addSkus skips ids that are already in productDetails.
        addSkus(this.knownInappSkus, knownInappSkus);
        addSkus(this.knownSubscriptionSkus, knownSubscriptionSkus);
        Collections.addAll(this.autoConsumeSkus, autoConsumeSkus);
        // Registering this object as the listener routes purchase-flow outcomes to
        // onPurchasesUpdated, and enabling pending purchases lets them arrive in the PENDING state
        // that processPurchases hands to the pending listener.
        billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        // The first queries wait for onBillingSetupFinished, because the client cannot be asked
        // anything before the connection is set up.
        billingClient.startConnection(this);
    }

    public static synchronized BillingDataSource getInstance(Application application, String[] knownInappSkus,
                                                             String[] knownSubscriptionSkus, String[] autoConsumeSkus,
                                                             OnPurchaseFailedListener failedListener,
                                                             OnPurchasePendingListener pendingListener) {
        // Only the first call builds the instance; later calls return it and ignore all their
        // arguments, including different listeners or product lists.
        if (instance == null) {
            instance = new BillingDataSource(application, knownInappSkus, knownSubscriptionSkus, autoConsumeSkus,
                    failedListener, pendingListener);
        }
        return instance;
    }

    /** Adds the skus not known yet to the list, with their LiveData, and returns them. */
    private List<String> addSkus(List<String> known, String[] skus) {
        // Duplicates are added once: with known [a] and skus [a, b, b], only b gets holders, and
        // the method returns [b].
        List<String> added = new ArrayList<>();
        // A null array adds nothing and returns an empty list.
        if (skus == null) {
            return added;
        }
        for (String sku : skus) {
            if (!productDetails.containsKey(sku)) {
                productDetails.put(sku, new MutableLiveData<>());
                purchased.put(sku, new MutableLiveData<>());
                known.add(sku);
                added.add(sku);
            }
        }
        return added;
    }

    /**
     * If billing is not yet connected, the new ids are already in knownInappSkus, so the setup
     * callback will query their details later.
     */
    public List<String> addKnownInappSkus(String[] allSkus, String[] autoConsumeSkus) {
        Collections.addAll(this.autoConsumeSkus, autoConsumeSkus);
        List<String> added = addSkus(knownInappSkus, allSkus);
        if (connected) {
            queryProductDetails(added, BillingClient.ProductType.INAPP);
            // Ownership of the added skus was dropped when billing connected: read it now.
            queryInappPurchasesAsync((result, purchases) -> {
                // A null list means the query failed and is treated as empty. These purchases only
                // set ownership flags and skip processPurchases, so nothing is acknowledged,
                // consumed or published here.
                for (Purchase purchase : purchases == null ? Collections.<Purchase>emptyList() : purchases) {
                    for (String sku : purchase.getProducts()) {
                        if (added.contains(sku)) {
                            purchased.get(sku).setValue(true);
                        }
                    }
                }
            });
        }
        return added;
    }

    /**
     * Returns null for an id that was never added.
     */
    public LiveData<ProductDetails> observeProductDetails(String sku) {
        return productDetails.get(sku);
    }

    public LiveData<Boolean> isPurchased(String sku) {
        return purchased.get(sku);
    }

    public LiveData<Purchase> observeNewPurchasesFull() {
        return newPurchases;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        Log.d(TAG, "onBillingSetupFinished: " + result.getResponseCode());
        // On a failed setup, connected stays false and no query is made.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            return;
        }
        connected = true;
        queryProductDetails(knownInappSkus, BillingClient.ProductType.INAPP);
        queryProductDetails(knownSubscriptionSkus, BillingClient.ProductType.SUBS);
        // Owned purchases are passed with isNew false, so they are published only if they are
        // auto-consume products.
        queryInappPurchasesAsync((purchasesResult, purchases) -> {
            if (purchases != null) {
                processPurchases(purchases, false);
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.w(TAG, "onBillingServiceDisconnected");
        connected = false;
    }

    private void queryProductDetails(List<String> skus, String productType) {
        // Returns early when there is nothing to ask for, for example when no subscription ids
        // were given.
        if (skus.isEmpty()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (result, detailsList) -> {
                    // Each returned product's details go to the holder keyed by its id; a product
                    // the store leaves out keeps its previous value.
                    for (ProductDetails details : detailsList) {
                        productDetails.get(details.getProductId()).setValue(details);
                    }
                });
    }

    /** Answers the owned in-app purchases that are paid for, or a null list when the query fails. */
    public void queryInappPurchasesAsync(PurchasesResponseListener listener) {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> {
                    // A null list tells callers that the query failed, as opposed to an OK answer
                    // with no paid purchases.
                    List<Purchase> paid = null;
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        paid = new ArrayList<>();
                        for (Purchase purchase : purchases) {
                            // Pending purchases and purchases in any other state are left out, so
                            // listeners see only paid ones.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                paid.add(purchase);
                            }
                        }
                    }
                    listener.onQueryPurchasesResponse(result, paid);
                });
    }

    public void launchBillingFlow(Activity activity, String sku) {
        // Set before the details check, so even the early failure below reports this product.
        flowSkus = Collections.singletonList(sku);
        // Details are null both for an unknown id and for an id whose details have not yet
        // arrived.
        ProductDetails details = productDetails.containsKey(sku) ? productDetails.get(sku).getValue() : null;
        if (details == null) {
            Log.e(TAG, "launchBillingFlow: no product details for " + sku);
            purchaseFailed();
            return;
        }
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build())).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // An OK result only means the purchase screen opened; the outcome arrives later through
        // onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.e(TAG, "launchBillingFlow failed: " + result.getResponseCode());
            purchaseFailed();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancellation, an error or an OK answer with a null list all take the failure path,
        // which reports the products of the last launched flow.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases, true);
        } else {
            Log.d(TAG, "onPurchasesUpdated: " + result.getResponseCode());
            purchaseFailed();
        }
    }

    private void purchaseFailed() {
        // For flowSkus ["coins"], the listener receives the text ["coins"] as a JSON array; before
        // any launch it receives [].
        failedListener.onPurchaseFailed(new JSONArray(flowSkus).toString());
    }

    private void processPurchases(List<Purchase> purchases, boolean isNew) {
        for (Purchase purchase : purchases) {
            // Only a new purchase can be pending: the purchases query answers paid ones alone.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                pendingListener.onPurchasePending();
                continue;
            }
            // Skips any purchase that is neither pending nor purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            boolean consume = false;
            // Marks each known product of the purchase as owned. consume becomes true if any one
            // of its products is auto-consume.
            for (String sku : purchase.getProducts()) {
                MutableLiveData<Boolean> owned = purchased.get(sku);
                if (owned != null) {
                    owned.setValue(true);
                }
                consume |= autoConsumeSkus.contains(sku);
            }
            // A consumable still owned was paid for while the game did not hear of it: it is new to the game.
            if (isNew || consume) {
                // LiveData keeps only the last value set, so an observer that is not active sees
                // only the newest of several purchases.
                newPurchases.setValue(purchase);
            }
            // Consuming also acknowledges a purchase in the billing library, so only kept products
            // that are not yet acknowledged are acknowledged here.
            if (consume) {
                consumePurchase(purchase);
            } else if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        ackResult -> Log.d(TAG, "acknowledgePurchase: " + ackResult.getResponseCode()));
            }
        }
    }

    private void consumePurchase(Purchase purchase) {
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (result, token) -> {
                    // On failure the ownership flag stays true and the purchase remains owned. The
                    // next setup query finds it again, publishes it again as an auto-consume
                    // product, and retries the consume.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                        Log.e(TAG, "consumeAsync failed: " + result.getResponseCode());
                        return;
                    }
                    for (String sku : purchase.getProducts()) {
                        MutableLiveData<Boolean> owned = purchased.get(sku);
                        if (owned != null) {
                            // Clearing the flag shows the consumed product as buyable again.
                            owned.setValue(false);
                        }
                    }
                });
    }
}
