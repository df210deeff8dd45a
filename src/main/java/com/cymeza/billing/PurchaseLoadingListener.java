package com.cymeza.billing;

/**
 * Result of querying the user's purchases.
 */
public interface PurchaseLoadingListener {
    void onRequestPurchaseSuccess();

    void onRequestPurchaseFailed(int responseCode, String debugMsg);
}
