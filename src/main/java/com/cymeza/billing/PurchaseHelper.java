/*
 * Static entry points the Unity side calls to reach Play billing. Prepare builds one
 * GooglePlayBilling once, wiring it to the BillingClientLifecycle singleton and its purchase
 * listener; most other calls check that instance first and, when it is null, report a failure,
 * log, or call back with an error. Static fields hold the shared state: the Unity receiver name,
 * config, the last product and subscription ids, and short details filled when detail responses
 * arrive. Init and SetConfig should run before anything is sent to Unity, Prepare before any store
 * call, and after Destroy a new Prepare builds a fresh instance.
 */
package com.cymeza.billing;

import android.util.Log;
import android.vending.billing.GooglePlayBilling;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.android.gms.common.GoogleApiAvailability;
import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.billing.configs.PaymentConfig;
import com.cymeza.billing.data.CountryCodeCallback;
import com.cymeza.billing.data.ErrorComposer;
import com.cymeza.billing.data.ExternalContentLinkAvailabilityCallback;
import com.cymeza.billing.data.ExternalContentLinkReportingDetailsCallback;
import com.cymeza.billing.data.LaunchExternalContentLinkCallback;
import com.cymeza.billing.data.ProductDetailsShort;
import com.cymeza.billing.debug.BillingDebug;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseHelper {
    private static final String TAG = "Billing.PurchaseHelper";

    public static boolean canRequestPurchaseOnResume = true;

    /**
     * Name of the Unity game object that UnitySendMessage targets; set by Init.
     */
    public static String ReceiverName;
    public static GooglePlayBilling billing;
    public static BillingDebug Debug;
    public static PaymentConfig Config;
    public static List<Purchase> InAppPurchases;
    public static List<Purchase> SubscriptionsPurchases;
    public static Purchase[] Purchases;
    /**
     * Separate from InAppsClientLifecycle.ProductsIdentifiersArray; holds the last non-empty list
     * given to LoadStore.
     */
    public static String[] ProductsIdentifiersArray;
    public static String[] SubscriptionsIdentifiersArray;
    /**
     * Rebuilt by setInAppsDetailsShort from each non-empty details response.
     */
    public static ProductDetailsShort[] InAppShortDetails;
    public static ProductDetailsShort[] SubscriptionsShortDetails;

    public static void Init(String gameObjectName) {
        ReceiverName = gameObjectName;
        Log.i(TAG, "Billing inited");
    }

    public static void SetConfig(String configJson) {
        Log.w(TAG, "SetConfig " + configJson);
        Config = PaymentConfig.FromJson(configJson);
    }

    /**
     * Does nothing while an instance exists; needs UnityPlayer.currentActivity, whose Application
     * is handed to the lifecycle.
     */
    public static void Prepare() {
        if (billing != null) {
            return;
        }
        BillingClientLifecycle instance = BillingClientLifecycle.getInstance();
        instance.setApp(UnityPlayer.currentActivity.getApplication());
        billing = CreateBilling(instance);
        Debug = new BillingDebug();

        // Only connection failures are reported, via onBillingInitFailed; success needs no action
        // here.
        BillingConnectionListener listener = new BillingConnectionListener() {
            @Override
            public void onConnectionSuccess() {
                // none
            }

            @Override
            public void onConnectionFailed(int responseCode, String debugMsg) {
                billing.mListener.onBillingInitFailed(
                        ErrorComposer.Compose(responseCode, debugMsg, true));
            }
        };

        // Connection starts after billing is assigned because the failure callback reads
        // billing.mListener.
        instance.create(listener, billing.purchaseListener);
        Log.i(TAG, "Billing prepared");
    }

    /**
     * True whenever Prepare has run, without checking the connection; when not prepared and a
     * receiver is known, Unity also gets OnErrorOccurred with SERVICE_DISCONNECTED.
     */
    public static boolean CanMakePurchases() {
        boolean canMakePurchases = true;
        Log.i(TAG, "Check can make purchases");

        if (billing == null) {
            if (ReceiverName != null && !ReceiverName.isEmpty()) {
                JSONObject message = new JSONObject();
                try {
                    message.put("m", String.format("Billing instance is <NULL>, mBilling = [%b]", billing != null));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String json = ErrorComposer.Compose(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, message.toString());
                UnityPlayer.UnitySendMessage(ReceiverName, "OnErrorOccurred", json);
            }

            canMakePurchases = false;
        }

        return canMakePurchases;
    }

    /**
     * Ids are ';'-separated, e.g. "gems_100;gems_500" gives two ids; a null or empty argument
     * keeps the previous array, so passing "" does not clear it.
     */
    public static void LoadStore(String products, String subscriptions) {
        Log.i(TAG, "Load store");
        if (billing == null) {
            Log.v(TAG, "LoadStore: Plugin is not inited!");
            // A fresh BillingListener reports the failure because there is no billing instance to
            // supply mListener.
            new BillingListener().onInventoryLoadFailed(ErrorComposer.Compose(
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Cannot load inventory. BillingClient is null", true));
            return;
        }
        if (!(products == null || products.isEmpty())) {
            ProductsIdentifiersArray = products.split(";");
        }
        if (!(subscriptions == null || subscriptions.isEmpty())) {
            SubscriptionsIdentifiersArray = subscriptions.split(";");
        }
        billing.LoadInventory(ProductsIdentifiersArray, SubscriptionsIdentifiersArray);
    }

    public static void PurchaseItem(String id, String payload, String obfuscatedAccountId) {
        Log.i(TAG, "Start purchase inApp");
        if (billing == null) {
            Log.v(TAG, "PurchaseItem: Plugin is not inited!");
            new BillingListener().onPurchaseFailed(ErrorComposer.Compose(
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Cannot make purchase. BillingClient is null", false));
            return;
        }
        billing.StartPurchaseItem(id, payload, obfuscatedAccountId);
    }

    public static void ConsumeItem(String purchaseToken) {
        Log.i(TAG, "Start consume inApp");
        if (billing == null) {
            Log.v(TAG, "ConsumeItem: Plugin is not inited!");
            new BillingListener().onConsumeFailed(ErrorComposer.Compose(
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Cannot consume purchase. BillingClient is null", false));
            return;
        }

        // Consumption is posted to the UI thread, so this returns before it runs.
        UnityPlayer.currentActivity.runOnUiThread(
                () -> billing.ConsumeItem(purchaseToken));
    }

    public static void PurchaseSubscription(String subscriptionId, String developerPayload, String obfuscatedAccountId, String oldSubscriptionId) {
        Log.i(TAG, String.format("PurchaseSubscription: id=%s payload=%s accountId=%s", subscriptionId, developerPayload, obfuscatedAccountId));
        if (billing == null) {
            Log.v(TAG, "PurchaseSubscription: Plugin is not inited!");
            new BillingListener().onPurchaseFailed(ErrorComposer.Compose(
                    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "Cannot make purchase. BillingClient is null", false));
            return;
        }
        billing.StartPurchaseSubscription(subscriptionId, developerPayload, obfuscatedAccountId, oldSubscriptionId);
    }

    /**
     * A second call does nothing; nulling the field lets Prepare build a new instance.
     */
    public static void Destroy() {
        if (billing != null) {
            billing.Destroy();
            billing = null;
        }
    }

    /**
     * When not prepared this only logs; no failure is reported.
     */
    public static void acknowledgePurchase(String purchaseToken) {
        Log.i(TAG, String.format("acknowledge purchase: id=%s", purchaseToken));
        if (billing == null) {
            Log.v(TAG, "acknowledgePurchase: Plugin is not inited!");
            return;
        }
        billing.acknowledgePurchase(purchaseToken);
    }

    /**
     * Swaps in a new empty LiveData; observers of the old one stay on the old object.
     */
    public static void CleanPurchasesList() {
        if (billing != null && billing.purchaseListener != null)
            billing.purchaseListener.purchases = new MutableLiveData<>();
    }

    public static void LoadPayments() {
        if (billing == null) {
            Log.v(TAG, "LoadPayments: Plugin is not inited!");
            return;
        }
        // Success always reports the OK response code, not the number of purchases found.
        PurchaseLoadingListener listener = new PurchaseLoadingListener() {
            @Override
            public void onRequestPurchaseSuccess() {
                billing.mListener.onPurchasesUpdateSuccess(BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onRequestPurchaseFailed(int responseCode, String debugMsg) {
                billing.mListener.onPurchasesUpdateFailed(ErrorComposer.Compose(responseCode, debugMsg, true));
            }
        };

        // The outcome arrives later through the listener above.
        billing.purchaseListener.queryPurchases(listener);
    }

    /**
     * When not prepared this only logs.
     */
    public static void OnResume() {
        if (billing == null) {
            Log.w(TAG, "OnResume: Plugin is not inited!");
            return;
        }
        Log.i(TAG, "Request purchase on resume");
        billing.QueryPurchasesOnResume();
    }

    /**
     * Null or empty input keeps the previous array; otherwise one short entry per details, in
     * input order.
     */
    public static void setInAppsDetailsShort(ProductDetails[] productDetails) {
        if (productDetails == null || productDetails.length == 0)
            return;

        InAppShortDetails = new ProductDetailsShort[productDetails.length];
        for (int index = 0; index < productDetails.length; index++) {
            InAppShortDetails[index] = new ProductDetailsShort(productDetails[index]);
        }
    }

    /**
     * Same rule as setInAppsDetailsShort, for subscriptions.
     */
    public static void setSubscriptionsDetailsShort(ProductDetails[] productDetails) {
        if (productDetails == null || productDetails.length == 0)
            return;
        SubscriptionsShortDetails = new ProductDetailsShort[productDetails.length];
        for (int index = 0; index < SubscriptionsShortDetails.length; index++) {
            SubscriptionsShortDetails[index] = new ProductDetailsShort(productDetails[index]);
        }
    }

    /**
     * Calls billing directly, so Prepare must have run first.
     */
    public static ProductDetails getPurchaseDetails(String productId) {
        return billing.getPurchaseDetails(productId);
    }

    /**
     * Returns a Google Play services ConnectionResult code, where SUCCESS means usable.
     */
    public static int isGooglePlayServicesAvailable() {
        return GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(UnityPlayer.currentActivity.getApplicationContext());
    }

    /**
     * The version the client library was built against, not the one installed on the device.
     */
    public static int getGooglePlayServicesVersion() {
        return GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
    }

    /**
     * Two unfetched products give "Total unfetched products: 2" followed by one newline-prefixed
     * line each; an empty list gives only the count 0.
     */
    public static String getUnfetchedProductsString(List<UnfetchedProduct> productList) {
        String info = "Total unfetched products: " + productList.size();
        StringBuilder unfetchedProducts = new StringBuilder();
        for (UnfetchedProduct p : productList) {
            unfetchedProducts.append("\nproduct: ").append(p.getProductId()).append(", type: ").append(p.getProductType()).append(", status: ").append(p.getStatusCode());
        }
        return info + unfetchedProducts;
    }

    /**
     * Dropped unless SetConfig supplied a config with NativeDebugLogEnabled; sent to ReceiverName,
     * so Init should come first.
     */
    public static void SendLogToUnity(String message) {
        if (Config != null && Config.NativeDebugLogEnabled) {
            UnityPlayer.UnitySendMessage(ReceiverName, "OnLog", message);
        }
    }

    public static void FetchCountryCode(CallbackJsonHandler callbackJsonHandler) {
        // Built before the check so the not-prepared case can answer through the same callback.
        CountryCodeCallback callback = new CountryCodeCallback(callbackJsonHandler);
        if (billing == null) {
            callback.onError("FetchCountryCode. Plugin is not inited!");
            return;
        }

        billing.fetchCountryCode(callback);
    }

    public static void IsExternalContentLinkAvailable(CallbackJsonHandler callbackJsonHandler) {
        ExternalContentLinkAvailabilityCallback callback = new ExternalContentLinkAvailabilityCallback(callbackJsonHandler);
        if (billing == null) {
            callback.onError("IsExternalContentLinkAvailable. Plugin is not inited!");
            return;
        }

        billing.isExternalContentLinkAvailable(callback);
    }

    public static void CreateExternalContentLinkReportingDetails(CallbackJsonHandler callbackJsonHandler) {
        ExternalContentLinkReportingDetailsCallback callback = new ExternalContentLinkReportingDetailsCallback(callbackJsonHandler);
        if (billing == null) {
            callback.onError("CreateExternalContentLinkReportingDetails. Plugin is not inited!");
            return;
        }

        billing.createExternalContentLinkReportingDetails(callback);
    }

    public static void LaunchExternalContentLink(String link, CallbackJsonHandler callbackJsonHandler) {
        LaunchExternalContentLinkCallback callback = new LaunchExternalContentLinkCallback(callbackJsonHandler);
        if (billing == null) {
            callback.onError("LaunchExternalContentLink. Plugin is not inited!");
            return;
        }

        // Launched on the UI thread with the current activity; the result reaches the callback
        // later.
        UnityPlayer.currentActivity.runOnUiThread(
                () -> billing.launchExternalContentLink(UnityPlayer.currentActivity, link, callback));
    }

    private static GooglePlayBilling CreateBilling(BillingClientLifecycle instance) {
        return new GooglePlayBilling(instance, new BillingListener());
    }
}
