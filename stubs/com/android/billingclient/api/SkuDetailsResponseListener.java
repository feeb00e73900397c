// Stand-in for Google Play Billing Library 4 (com.android.billingclient.api; not the real library, no Play Store here).
// Told the product details found by querySkuDetailsAsync.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
