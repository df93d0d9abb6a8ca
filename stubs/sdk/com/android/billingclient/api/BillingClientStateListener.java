/* Stand-in for the Google Play Billing client (the store can't be reached here); see PlayStore. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
