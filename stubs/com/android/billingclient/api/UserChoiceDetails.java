// Part of the stand-in for the Play Billing library (see PlayStore.java).
package com.android.billingclient.api;

import java.util.List;

public final class UserChoiceDetails {
    private final String externalTransactionToken;
    private final List<Product> products;

    UserChoiceDetails(String externalTransactionToken, List<Product> products) {
        this.externalTransactionToken = externalTransactionToken;
        this.products = products;
    }

    public String getExternalTransactionToken() {
        return externalTransactionToken;
    }

    public List<Product> getProducts() {
        return products;
    }

    public static final class Product {
        private final String id;
        private final String type;

        Product(String id, String type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }
    }
}
