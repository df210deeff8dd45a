/*
 * Bundles what a subscription replacement needs while the old subscription's purchase token is
 * still to come: the new subscription's product details, the old subscription's id, and the
 * payload and account id.
 */
package com.cymeza.billing.data;

import com.android.billingclient.api.ProductDetails;

/**
 * A subscription replacement waiting for the old subscription's purchase token.
 */
public class UnprocessedSubscriptionUpdate {
    public final ProductDetails SubscriptionDetails;
    public final String OldSubscriptionId;
    public final String Payload;
    public final String AccountId;

    public UnprocessedSubscriptionUpdate(ProductDetails subscriptionDetails, String oldSubscriptionId, String payload, String accountId) {
        SubscriptionDetails = subscriptionDetails;
        OldSubscriptionId = oldSubscriptionId;
        Payload = payload;
        AccountId = accountId;
    }
}
