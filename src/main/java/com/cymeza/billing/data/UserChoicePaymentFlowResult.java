package com.cymeza.billing.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The user chose alternative billing: the external transaction token and the products of the
 * flow. Serialized with keys t and p; each product with keys i and t.
 */
public class UserChoicePaymentFlowResult {
    @SerializedName("t")
    public final String ExternalTransactionToken;

    @SerializedName("p")
    public final List<Product> Products;

    public UserChoicePaymentFlowResult(String externalTransactionToken, List<Product> products) {
        ExternalTransactionToken = externalTransactionToken;
        Products = products;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public static class Product {
        @SerializedName("i")
        public final String Id;

        @SerializedName("t")
        public final String Type;

        public Product(String id, String type) {
            Id = id;
            Type = type;
        }
    }
}
