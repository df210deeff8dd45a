package com.cymeza.billing;

/**
 * Result of connecting the billing client to the store.
 */
public interface BillingConnectionListener {
    void onConnectionSuccess();

    void onConnectionFailed(int responseCode, String debugMsg);
}
