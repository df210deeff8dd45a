// Stand-in for the Play Store app that the Play Billing library talks to; this package is that
// library's stand-in, with only the members the project calls. The catalogue is the data file
// play-store-catalogue.json beside this file. The user never pays: a purchase flow ends with the
// user leaving, so nothing is owned. Only test code sets `paid` or drops the connection.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

final class PlayStore {
    /** False: every purchase flow ends unpaid. */
    static boolean paid;

    /** Purchases the user owns, by product type, as the store's JSON records. */
    static final Map<String, List<JSONObject>> owned = new HashMap<>();
    static final List<BillingClient> connected = new ArrayList<>();

    private static JSONObject catalogue;

    /** The catalogue entry of the product, or null when the store has no such product. */
    static synchronized ProductDetails find(String productId, String productType) {
        if (catalogue == null) {
            try (InputStream in = PlayStore.class.getResourceAsStream("play-store-catalogue.json")) {
                catalogue = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the store catalogue", e);
            }
        }
        JSONArray products = catalogue.optJSONArray(productType);
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject product = products.optJSONObject(i);
            if (product.optString("productId").equals(productId)) {
                return new ProductDetails(product);
            }
        }
        return null;
    }

    static synchronized List<Purchase> purchases(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (JSONObject record : owned.getOrDefault(productType, new ArrayList<>())) {
            result.add(toPurchase(record));
        }
        return result;
    }

    /** Records a paid purchase; a subscription update ends the purchase it replaces. */
    static synchronized Purchase buy(String packageName, BillingFlowParams params) {
        JSONArray productIds = new JSONArray();
        String type = null;
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            productIds.put(item.productDetails.getProductId());
            type = item.productDetails.getProductType();
        }
        if (params.subscriptionUpdateParams != null) {
            remove(params.subscriptionUpdateParams.oldPurchaseToken);
        }
        JSONObject record = new JSONObject();
        try {
            record.put("orderId", "GPA." + UUID.randomUUID());
            record.put("packageName", packageName);
            record.put("productIds", productIds);
            record.put("purchaseTime", System.currentTimeMillis());
            record.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            record.put("purchaseToken", UUID.randomUUID().toString());
            record.put("obfuscatedAccountId", params.obfuscatedAccountId);
            record.put("obfuscatedProfileId", params.obfuscatedProfileId);
            record.put("acknowledged", false);
            record.put("autoRenewing", BillingClient.ProductType.SUBS.equals(type));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.computeIfAbsent(type, key -> new ArrayList<>()).add(record);
        return toPurchase(record);
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        JSONObject record = record(purchaseToken);
        if (record == null) {
            return false;
        }
        try {
            record.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** A consumed purchase is owned no more. */
    static synchronized boolean remove(String purchaseToken) {
        for (List<JSONObject> records : owned.values()) {
            if (records.remove(record(purchaseToken))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject record(String purchaseToken) {
        for (List<JSONObject> records : owned.values()) {
            for (JSONObject record : records) {
                if (record.optString("purchaseToken").equals(purchaseToken)) {
                    return record;
                }
            }
        }
        return null;
    }

    /** The signature is a digest of the record, as no store key is here to sign it. */
    private static Purchase toPurchase(JSONObject record) {
        try {
            String json = record.toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(json, Base64.getEncoder().encodeToString(digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The store's service drops every connection; each client hears it. */
    static void dropConnections() {
        for (BillingClient client : new ArrayList<>(connected)) {
            client.disconnected();
        }
    }
}
