package com.cymeza.billing.data;

/**
 * An in-app purchase parked until the billing client has reconnected and loaded product details.
 */
public class NonProcessedPurchase {
    public final String productId;
    public final String payload;
    public final String accountId;

    public NonProcessedPurchase(String productId, String payload, String accountId) {
        this.productId = productId;
        this.payload = payload;
        this.accountId = accountId;
    }
}
