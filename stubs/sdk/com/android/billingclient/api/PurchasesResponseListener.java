/* Stand-in for the Google Play Billing client (the store can't be reached here); see PlayStore. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
