// Part of the stand-in for the Play Billing library (see PlayStore.java).
package com.android.billingclient.api;

public final class UnfetchedProduct {
    /** The store has no product of this id and type. */
    public static final int PRODUCT_NOT_FOUND = 3;

    private final String productId;
    private final String productType;

    UnfetchedProduct(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public int getStatusCode() {
        return PRODUCT_NOT_FOUND;
    }
}
