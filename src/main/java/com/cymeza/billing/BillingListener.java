/*
 * Forwards billing events to a Unity object named by PurchaseHelper.ReceiverName, each as a
 * UnitySendMessage call with a fixed method name and a string payload. Events without data carry
 * an ErrorComposer string or a purchase token. Purchases are turned into JSON that holds the
 * library's original purchase JSON, the signature, the account identifiers, the acknowledgement
 * flag and, when product details can be found, a price and a currency. Every event is dropped when
 * no receiver name has been set.
 */
package com.cymeza.billing;

import android.util.Log;
import android.vending.billing.GooglePlayBillingListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cymeza.billing.data.ErrorComposer;
import com.cymeza.billing.data.UserChoicePaymentFlowResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingListener implements GooglePlayBillingListener {
    private final static String LOG_TAG = "Billing.Listener";

    @Override
    public void onBillingInitSuccess() {
        Log.i(LOG_TAG, "Billing init success.");
        // Success events compose an OK code with an empty message, the same format in which
        // failure payloads arrive already composed.
        TrySendToUnity("OnInitCompleteSuccess", ErrorComposer.Compose(BillingClient.BillingResponseCode.OK, ""));
    }

    @Override
    public void onBillingInitFailed(String result) {
        Log.w(LOG_TAG, "Billing init failed.");
        TrySendToUnity("OnInitFailed", result);
    }

    @Override
    public void onInventoryLoadSuccess() {
        Log.i(LOG_TAG, "Inventory load success.");
        TrySendToUnity("OnInventoryLoadSuccess", ErrorComposer.Compose(BillingClient.BillingResponseCode.OK, ""));
    }

    @Override
    public void onInventoryLoadFailed(String result) {
        Log.w(LOG_TAG, "Inventory load failed.");
        TrySendToUnity("OnInventoryLoadFailed", result);
    }

    @Override
    public void onPurchasesUpdateSuccess(int responseCode) {
        Log.i(LOG_TAG, "Purchase update success.");
        // Passes the caller's response code through instead of always sending OK.
        TrySendToUnity("OnPurchasesUpdateSuccess", ErrorComposer.Compose(responseCode, ""));
    }

    @Override
    public void onPurchasesUpdateFailed(String result) {
        Log.w(LOG_TAG, "Purchase update failed.");
        TrySendToUnity("OnPurchasesUpdateFailed", result);
    }

    @Override
    public void onPurchasesSuccess(List<Purchase> purchases) {
        // Returns silently, without the warning that TrySendToUnity logs, when no receiver is set.
        // Otherwise all purchases go out as one JSON array, and an empty list is sent as "[]".
        if(PurchaseHelper.ReceiverName == null || PurchaseHelper.ReceiverName.isEmpty()) return;

        Log.i(LOG_TAG, "Purchases success.");
        List<JSONObject> result = new ArrayList<>();
        for(Purchase i : purchases) {
            JSONObject json = ToJson(i);
            result.add(json);
        }

        JSONArray array = new JSONArray(result);
        UnityPlayer.UnitySendMessage(PurchaseHelper.ReceiverName, "OnPurchasesSuccess", array.toString());
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        Log.i(LOG_TAG, "Purchase success.");
        // Same silent return as onPurchasesSuccess, but for a single purchase sent as one JSON
        // object.
        if(PurchaseHelper.ReceiverName == null || PurchaseHelper.ReceiverName.isEmpty()) return;

        JSONObject json = ToJson(purchase);
        UnityPlayer.UnitySendMessage(PurchaseHelper.ReceiverName, "OnPurchaseSuccess", json.toString());
    }

    @Override
    public void onPurchaseFailed(String result) {
        Log.w(LOG_TAG, "Purchase failed.");
        TrySendToUnity("OnPurchaseFailed", result);
    }

    @Override
    public void onConsumeSuccess(String purchaseToken) {
        Log.i(LOG_TAG, "Consume success");
        TrySendToUnity("OnConsumeSuccess", purchaseToken);
    }

    @Override
    public void onConsumeFailed(String message) {
        Log.w(LOG_TAG, "Consume failed");
        TrySendToUnity("OnConsumeFailed", message);
    }

    @Override
    public void onAcknowledgeSuccess(String purchaseToken) {
        Log.i(LOG_TAG, "Acknowledge success");
        TrySendToUnity("OnAcknowledgeSuccess", purchaseToken);
    }

    @Override
    public void onAcknowledgeFailed(String message) {
        Log.w(LOG_TAG, "Acknowledge failed");
        TrySendToUnity("OnAcknowledgeFailed", message);
    }

    @Override
    public void onConnectionSuccess() {
        Log.i(LOG_TAG, "Connection success");
        TrySendToUnity("OnConnectionSuccess", ErrorComposer.Compose(BillingClient.BillingResponseCode.OK, ""));
    }

    @Override
    public void onConnectionFailed(String message) {
        Log.w(LOG_TAG, "Connection failed");
        TrySendToUnity("OnConnectionFailed", message);
    }

    @Override
    public void onUserChoice(UserChoicePaymentFlowResult userChoiceResult) {
        Log.i(LOG_TAG, "User choice result received.");
        String json = userChoiceResult.toJson();
        TrySendToUnity("OnUserChoiceResultReceived", json);
    }

    private void TrySendToUnity(String method, String result) {
        // Shared guard for the string-payload events: a null or empty receiver name only logs a
        // warning naming the Unity method.
        if(PurchaseHelper.ReceiverName == null || PurchaseHelper.ReceiverName.isEmpty()) {
            Log.w(LOG_TAG, "Cannot send info to unity method " + method + ". Receiver was not set");
            return;
        }
        UnityPlayer.UnitySendMessage(PurchaseHelper.ReceiverName, method, result);
    }

    /**
     * Looks up details for each product id in the purchase and keeps the ones found. Only the
     * first one found supplies price and currency, so a purchase with several products reports a
     * single price, and when none is found the a and c keys are left out.
     */
    private JSONObject ToJson(Purchase purchase) {
        List<String> productList = purchase.getProducts();
        List<ProductDetails> details = new ArrayList<>();

       for(String item : productList) {
            ProductDetails detail = PurchaseHelper.getPurchaseDetails(item);
            if (detail != null)
                details.add(detail);
        }

        JSONObject json = new JSONObject();
        try {
            // p and s carry the original purchase JSON and its signature exactly as the library
            // returns them.
            json.put("p", purchase.getOriginalJson());
            json.put("s", purchase.getSignature());
            json.put("obfuscatedAccountId", purchase.getAccountIdentifiers().getObfuscatedAccountId());
            json.put("obfuscatedProfileId", purchase.getAccountIdentifiers().getObfuscatedProfileId());
            json.put("acknowledged", purchase.isAcknowledged());

            if(details.size() != 0) {
                json.put("a", getPriceAmount(details.get(0)));
                json.put("c", getPriceCurrencyCode(details.get(0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * A one-time offer price takes priority; otherwise the first pricing phase of the first
     * subscription offer is used. Values are in micro-units, so 0.99 becomes 990000, and -1 means
     * no price was found.
     */
    private long getPriceAmount(ProductDetails productDetails) {
        if (productDetails == null)
            return -1;

        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();

        if (oneTimeOffer != null)
            return oneTimeOffer.getPriceAmountMicros();
        else if (offers != null && offers.size() != 0)
            return offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();

        return -1;
    }

    /**
     * Makes the same offer choice as getPriceAmount, so amount and currency describe the same
     * price; returns null when there is none.
     */
    private String getPriceCurrencyCode(ProductDetails productDetails) {
        if (productDetails == null)
            return null;

        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        ProductDetails.OneTimePurchaseOfferDetails oneTimeOffer = productDetails.getOneTimePurchaseOfferDetails();

        if (oneTimeOffer != null)
            return oneTimeOffer.getPriceCurrencyCode();
        else if (offers != null && offers.size() != 0)
            return offers.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();

        return null;
    }
}
