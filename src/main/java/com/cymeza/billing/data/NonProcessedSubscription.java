package com.cymeza.billing.data;

/**
 * A subscription purchase parked until subscription details are loaded again. A non-empty
 * productIdToReplace makes it a replacement of that subscription.
 */
public class NonProcessedSubscription {
    public final String productId;
    public final String payload;
    public final String accountId;
    public final String productIdToReplace;

    public NonProcessedSubscription(String productId, String payload, String accountId, String productIdToReplace) {
        this.productId = productId;
        this.payload = payload;
        this.accountId = accountId;
        this.productIdToReplace = productIdToReplace;
    }
}
