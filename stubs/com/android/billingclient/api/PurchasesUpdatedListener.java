// Stand-in for Google Play Billing Library 4 (com.android.billingclient.api; not the real library, no Play Store here).
// Told how a purchase flow ended (purchases is null when nothing was bought).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
