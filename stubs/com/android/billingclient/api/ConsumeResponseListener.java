// Stand-in for Google Play Billing Library 4 (com.android.billingclient.api; not the real library, no Play Store here).
// Told the result of a consumeAsync call, with the purchase token it was asked for.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
