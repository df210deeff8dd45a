/*
 * Bridges a Unity game to Google Play Billing by routing purchase, subscription, consume and
 * acknowledge requests to helper listeners and the billing lifecycle, then reporting outcomes to a
 * GooglePlayBillingListener. Requests first check whether the billing connection needs a manual
 * reconnect; if so, the request is parked on the matching helper and a reconnect is started.
 * Consume and acknowledge keep the product id of the request in flight in a field until the async
 * result arrives, so each supports only one request at a time. Purchase lookups read the cached
 * list held by purchaseListener, which LoadInventory or requestPurchases fill.
 */
package android.vending.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.cymeza.billing.BillingClientLifecycle;
import com.cymeza.billing.BillingConnectionListener;
import com.cymeza.billing.InAppsClientLifecycle;
import com.cymeza.billing.PurchaseHelper;
import com.cymeza.billing.PurchaseListener;
import com.cymeza.billing.PurchaseLoadingListener;
import com.cymeza.billing.SubscriptionsListener;
import com.cymeza.billing.data.CountryCodeCallback;
import com.cymeza.billing.data.ErrorComposer;
import com.cymeza.billing.data.ExternalContentLinkAvailabilityCallback;
import com.cymeza.billing.data.ExternalContentLinkReportingDetailsCallback;
import com.cymeza.billing.data.LaunchExternalContentLinkCallback;
import com.cymeza.billing.data.NonProcessedPurchase;
import com.cymeza.billing.data.NonProcessedSubscription;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public final class GooglePlayBilling
{
    private static final String TAG = "Billing.GooglePlay";
    /**
     * Holds the cached purchase list that getPurchase and acknowledgePurchase search.
     */
    public PurchaseListener purchaseListener;
    private final SubscriptionsListener subscriptionsListener;
    private final InAppsClientLifecycle inAppsListener;
    private final BillingClientLifecycle billingLifeCycle;
    /**
     * Receives every success and failure callback; the reconnect callbacks reach it through
     * PurchaseHelper.billing instead of this instance.
     */
    public GooglePlayBillingListener mListener;
    /**
     * Product id of the consume in flight, read when the consume result arrives; a second
     * ConsumeItem before that result overwrites it.
     */
    private String consumedItem;

    public GooglePlayBilling(BillingClientLifecycle billingClientLifeCycle, GooglePlayBillingListener listener) {
        this.mListener = listener;
        this.billingLifeCycle = billingClientLifeCycle;
        this.purchaseListener = new PurchaseListener();
        this.subscriptionsListener = new SubscriptionsListener();
        this.inAppsListener = new InAppsClientLifecycle();
    }

    /**
     * Starts three queries back to back without waiting: owned purchases with no completion
     * listener, then in-app product details, then subscription details.
     */
    public void LoadInventory(String[] _products, String[] _subscriptions) {

        purchaseListener.queryPurchases(null);
        inAppsListener.queryProductDetails(_products);
        subscriptionsListener.queryProductDetails(_subscriptions);
    }

    /**
     * The user-choice flag passed here is true for one-time products, while
     * StartPurchaseSubscription passes false.
     */
    public void StartPurchaseItem(String prodId, String developerPayload, String accountId)
    {
        Log.d(TAG, "Start purchase:" + prodId + " and payload: " + developerPayload + " and accountId: " + accountId);

        if(PurchaseHelper.Config != null && PurchaseHelper.Config.BillingFlow == BillingClientLifecycle.BILLING_FLOW_USER_CHOICE) {
            billingLifeCycle.ensureUserChoiceFlow(true);
        }

        if (!billingLifeCycle.isManualReconnectRequired())
        {
            inAppsListener.PurchaseItem(prodId , developerPayload, accountId);
        }
        else
        {
            // The request is stored before reconnecting so the reconnect callbacks can drop it on
            // failure.
            TryReconnectToBilling(prodId, developerPayload, accountId);
            Log.w(TAG, "billingLifeCycle isReady false");
        }
    }

    private void TryReconnectToBilling (String prodId, String developerPayload, String accountId)
    {
        // Parks the request on inAppsListener, since a purchase cannot start until the client
        // reconnects.
        inAppsListener.NonProcessedPurchase = new NonProcessedPurchase(prodId, developerPayload, accountId);
        billingLifeCycle.reconnect(new BillingConnectionListener() {
            @Override
            public void onConnectionSuccess()
            {
                // False means no product details are available. The request is dropped and
                // reported as an ERROR.
                if (!inAppsListener.queryProductDetails())
                {
                    // Clearing the parked request stops it from being launched later after the
                    // failure has already been reported.
                    inAppsListener.NonProcessedPurchase = null;
                    PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Cannot purchase product. ProductDetails is empty", false));
                }
            }

            @Override
            public void onConnectionFailed(int errorCode, String errorMess) {
                inAppsListener.NonProcessedPurchase = null;
                PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(errorCode, "Cannot purchase product. BillingClient not connected", false));
            }
        });
    }


    /**
     * Consumes from the cached purchase list when the product is there; otherwise refreshes
     * purchases and retries once through requestPurchases, which reads the id back from
     * consumedItem.
     */
    public void ConsumeItem (String prodId) {
        Log.d(TAG, "Start consume " + prodId);
        consumedItem = prodId;

        Purchase purchase = getPurchase(prodId);
        if(purchase == null)
        {
            Log.w(TAG, "Purchase with id " + prodId + " not found. Request purchases.");
            requestPurchases();
            return;
        }

        // The result arrives in mConsumeFinishedListener, which resolves the product id from
        // consumedItem instead of the purchase token.
        billingLifeCycle.consumeItemAsync(purchase.getPurchaseToken(), mConsumeFinishedListener);
    }

    /**
     * Reports the outcome for the product stored in consumedItem and then clears it, so a late
     * second callback would report a null id.
     */
    ConsumeResponseListener mConsumeFinishedListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            Log.d(TAG, "Consumption finished. Purchase: " + billingResult.getDebugMessage() + ", result: " + billingResult.getResponseCode());

            int responseCode = billingResult.getResponseCode();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Consumption successful.");
                // On success the callback is skipped when no listener is set.
                if(GooglePlayBilling.this.mListener != null)
                        GooglePlayBilling.this.mListener.onConsumeSuccess(consumedItem);
            }
            else {
                Log.e(TAG, "Error while consuming: " + billingResult.getDebugMessage());
                GooglePlayBilling.this.mListener.onConsumeFailed(ErrorComposer.Compose(responseCode,billingResult.getDebugMessage(),false));
            }

            consumedItem = null;
        }
    };

    /**
     * An empty or null updatableSubscriptionId starts a new subscription; any other value asks
     * subscriptionsListener to update that existing subscription.
     */
    public void StartPurchaseSubscription(String prodId, String developerPayload, String accountId, String updatableSubscriptionId)
    {
        if(PurchaseHelper.Config != null && PurchaseHelper.Config.BillingFlow == BillingClientLifecycle.BILLING_FLOW_USER_CHOICE) {
            billingLifeCycle.ensureUserChoiceFlow(false);
        }

        if (!billingLifeCycle.isManualReconnectRequired()) {
            Log.d(TAG, "Start subscription purchase: " + prodId + " payload: " + developerPayload + " accountId: " + accountId);
            if (updatableSubscriptionId == null || updatableSubscriptionId.isEmpty())
                subscriptionsListener.PurchaseSubscription(prodId, developerPayload, accountId);
            else
                subscriptionsListener.UpdateSubscription(prodId, developerPayload, accountId, updatableSubscriptionId);
        }
        else
        {
            billingLifeCycle.reconnect(new BillingConnectionListener() {
                @Override
                public void onConnectionSuccess() {
                    // After reconnecting, the request is parked only if subscription details are
                    // available; otherwise it is reported as failed and nothing is stored.
                    if (!subscriptionsListener.queryProductDetails()) {
                        PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Cannot purchase subscriptions. SubscriptionsDetails is empty", false));
                    } else {
                        subscriptionsListener.NonProcessedSubscription = new NonProcessedSubscription(prodId, developerPayload, accountId, updatableSubscriptionId);
                    }
                }

                @Override
                public void onConnectionFailed(int errorCode, String message) {
                    PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Cannot purchase subscriptions. SubscriptionsDetails is empty", false));
                }
            });
        }
    }

    /**
     * Reports acknowledge results under the product id held in acknowledgedItem, then clears that
     * id.
     */
    AcknowledgePurchaseResponseListener mAcknowledgePurchaseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                Log.i(TAG, "Purchase acknowledge success");
                GooglePlayBilling.this.mListener.onAcknowledgeSuccess(acknowledgedItem);
            }
            else {
                Log.e(TAG, "Purchase acknowledge failed with code: " + responseCode + " message: " + debugMessage);
                GooglePlayBilling.this.mListener.onAcknowledgeFailed(ErrorComposer.Compose(responseCode,debugMessage,false));
            }

            acknowledgedItem = null;
        }
    };
    private String acknowledgedItem;

    /**
     * Walks the cached purchase list for purchases that contain productId. A PURCHASED and not yet
     * acknowledged match triggers an async acknowledge and the loop continues. Any other match
     * reports success with a null id and returns at once. For example, a list holding one
     * unacknowledged purchase of "gem" sends one acknowledge request, and the later callback calls
     * onAcknowledgeSuccess("gem").
     */
    public void acknowledgePurchase(String productId)
    {
        List<Purchase> list = purchaseListener.purchases.getValue();
        if(list == null || list.isEmpty())
        {
            Log.d(TAG, "Cannot find purchases for acknowledge. Purchase list billingLifeCycle is empty");
            // Fails right away on an empty or missing cache; unlike ConsumeItem it does not
            // refresh purchases first.
            mListener.onAcknowledgeFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Purchase list is empty",false));
            return;
        }

        // Set before the loop so the async callback can name the product; it is reset below only
        // when no request was started.
        acknowledgedItem = productId;
        boolean found = false;
        for(Purchase purchase : list)
        {
            if (purchase != null && purchase.getProducts().contains(productId)) {

                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged())
                {
                    found = true;
                    billingLifeCycle.acknowledgePurchase(purchase.getPurchaseToken(), mAcknowledgePurchaseListener);
                    // Continue, not return, so each unacknowledged matching purchase gets its own
                    // request.
                    continue;
                }

                Log.i(TAG, "No need acknowledge purchase");
                // Reached when the matching purchase is already acknowledged or not in the
                // PURCHASED state, such as a pending one.
                mListener.onAcknowledgeSuccess(null);
                return;
            }
        }

        if(!found){
            String msg = String.format("Purchase acknowledge not started. Purchase with id=%s not found",productId);
            Log.d(TAG, msg);

            acknowledgedItem = null;
            mListener.onAcknowledgeFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, msg, false));
        }
    }

    /**
     * In-app details are checked first, so an id known to both helpers resolves to the in-app
     * product; returns null when neither helper has it.
     */
    public ProductDetails getPurchaseDetails(String prodID) {

        ProductDetails productDetails = inAppsListener.getDetailsById(prodID);
        if (productDetails != null) return productDetails;

        return subscriptionsListener.getDetailsById(prodID);
    }

    public void Destroy() {
        billingLifeCycle.destroy();
    }

    public void QueryPurchasesOnResume()
    {
        // Skips the refresh when the lifecycle is missing or needs a manual reconnect, and only
        // logs instead of reporting an error.
        if(billingLifeCycle != null && !billingLifeCycle.isManualReconnectRequired())
        {
            Log.d(TAG, "Query purchases on resume");
            purchaseListener.queryPurchasesOnResume();
        }
        else
        {
            Log.w(TAG, "Cannot get purchases when billing not ready.");
        }
    }

    /**
     * This method and the three below it guard against a null lifecycle by sending an error
     * through the caller's callback instead of throwing, then delegate unchanged.
     */
    public void fetchCountryCode(CountryCodeCallback callback)
    {
        if(billingLifeCycle == null) {
            callback.onError("Cannot fetchCountryCode when billing is null.");
            return;
        }

        billingLifeCycle.fetchCountryCode(callback);
    }

    public void isExternalContentLinkAvailable(ExternalContentLinkAvailabilityCallback callback)
    {
        if(billingLifeCycle == null) {
            callback.onError("Cannot check external content link availability when billing is null.");
            return;
        }

        billingLifeCycle.isExternalContentLinkAvailable(callback);
    }

    public void createExternalContentLinkReportingDetails(ExternalContentLinkReportingDetailsCallback callback)
    {
        if(billingLifeCycle == null) {
            callback.onError("Cannot create external content link reporting details when billing is null.");
            return;
        }

        billingLifeCycle.createExternalContentLinkReportingDetails(callback);
    }

    public void launchExternalContentLink(Activity activity, String url, LaunchExternalContentLinkCallback externalContentLinkCallback)
    {
        if (billingLifeCycle == null) {
            externalContentLinkCallback.onError("Cannot launch external content link when billing is null.");
            return;
        }

        billingLifeCycle.launchExternalContentLink(activity, url, externalContentLinkCallback);
    }

    /**
     * Refreshes the purchase list for ConsumeItem's retry path; every outcome reports to mListener
     * as a consume result.
     */
    private void requestPurchases()
    {
        purchaseListener.queryPurchases(new PurchaseLoadingListener()
        {
            @Override
            public void onRequestPurchaseSuccess() {
                // Looks up consumedItem again after the refresh; if the product is still missing,
                // the consume fails with ERROR instead of retrying again.
                Purchase purchase = getPurchase(consumedItem);
                if(purchase == null)
                {
                    Log.d(TAG, "Consume failed. Cannot find purchase with id to consume");
                    mListener.onConsumeFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Consume failed. Cannot find purchase with id to consume",false));
                }
                else
                {
                    // The consume call is posted to the Unity activity's UI thread rather than
                    // started directly from the query callback.
                    UnityPlayer.currentActivity.runOnUiThread(() -> billingLifeCycle.consumeItemAsync(purchase.getPurchaseToken(), mConsumeFinishedListener));
                }
            }

            @Override
            public void onRequestPurchaseFailed(int responseCode, String debugMessage) {
                Log.d(TAG, "Cannot find purchases for consume. Cannot get purchases list");
                mListener.onConsumeFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Cannot find purchases for consume. Cannot get purchases list",false));
            }
        });
    }

    /**
     * Returns the first cached purchase whose product list contains prodId, or null when the cache
     * is missing, empty or has no match; null entries are skipped.
     */
    private Purchase getPurchase(String prodId)
    {
        List<Purchase> list = purchaseListener.purchases.getValue();
        if(list == null || list.isEmpty()) return null;

        for(Purchase purchase : list)
        {
            if (purchase != null && purchase.getProducts().contains(prodId)) {
                return purchase;
            }
        }

        return null;
    }
}
