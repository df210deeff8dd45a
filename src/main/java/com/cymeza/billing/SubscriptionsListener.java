/*
 * Loads subscription product details, then starts purchase or upgrade billing flows from those
 * details. queryProductDetails sends the product ids to BillingClientLifecycle with this object as
 * callback, and onProductDetailsResponse stores the SUBS details in a map keyed by product id,
 * publishes them to PurchaseHelper and replays one queued request held in
 * NonProcessedSubscription. PurchaseSubscription and UpdateSubscription look the product up in
 * that map, so they need a successful details response first, and report a missing product through
 * onPurchaseFailed. An update also needs the replaced subscription's purchase token: it is taken
 * from BillingClientLifecycle's purchase list, or, when absent, the request is parked in
 * unprocessedSubscriptionUpdate while subscription purchases are queried.
 */
package com.cymeza.billing;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.cymeza.billing.data.ErrorComposer;
import com.cymeza.billing.data.NonProcessedSubscription;
import com.cymeza.billing.data.UnprocessedSubscriptionUpdate;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listener for product details responses of subscription queries.
 */

public class SubscriptionsListener implements ProductDetailsResponseListener {
    private static final String TAG = "Billing.Subscriptions";

    /**
     * Static, shared by all instances, and holding the ids of the last queryProductDetails call;
     * the no-argument overload re-sends them, or returns false without querying when they are null
     * or empty.
     */
    public static String[] SubscriptionsSkuIdentifiersArray;
    /**
     * Error code given to ErrorComposer for update failures that carry no billing response code of
     * their own.
     */
    private static final int SUBSCRIPTIONSUPDATEERROR = 10001;

    /**
     * Product id → details from the latest OK response that held at least one subscription; an OK
     * response with none keeps the previous map.
     */
    private final MutableLiveData<Map<String, ProductDetails>> subsProductDetails = new MutableLiveData<>();

    /**
     * A purchase or update request waiting for details; onProductDetailsResponse replays it after
     * an OK response and clears it after every response.
     */
    public NonProcessedSubscription NonProcessedSubscription;

    /**
     * Update parked while subscription purchases are re-queried for the old token; cleared only
     * just before its billing flow launches, so it stays set after any failure.
     */
    private UnprocessedSubscriptionUpdate unprocessedSubscriptionUpdate;

    /**
     * PurchaseSubscription already Initialized Subscription Product
     */
    public void PurchaseSubscription(String subscriptionId, String obfuscatedProfileId, String obfuscatedAccountId) {
        Log.w(TAG, "Start purchase subscription. Sub id " + subscriptionId);

        // A null result means no OK details response has included this id yet.
        ProductDetails productDetails = getDetailsById(subscriptionId);

        if (null == productDetails) {
            Log.e(TAG, "productId cannot be find in ProductDetails");
            String message = "Cannot purchase subscriptions with productId: " + subscriptionId
                    + ". ProductDetails list doesn't contains such productId";

            PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, message, false));
            return;
        }

        // buySubscription returns without any callback when the product has no subscription offer.
        buySubscription(productDetails, obfuscatedProfileId, obfuscatedAccountId);
    }

    /**
     * UpdateSubscription already Initialized Subscription Product
     */
    public void UpdateSubscription(String subscriptionId, String obfuscatedProfileId, String obfuscatedAccountId, String oldSubscriptionId) {
        Log.w(TAG, "Start subscription update. Sub id " + subscriptionId + "old sub id " +
                oldSubscriptionId);

        ProductDetails productDetails = getDetailsById(subscriptionId);

        if (null == productDetails) {
            Log.e(TAG, "productId cannot be find in ProductDetails");
            String message = "Cannot update subscriptions with productId: " + subscriptionId
                    + ". ProductDetails list doesn't contains such productId";

            PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, message, false));
            return;
        }

        updateSubscription(productDetails, obfuscatedProfileId, obfuscatedAccountId, oldSubscriptionId);
    }

    public boolean queryProductDetails() {
        if (SubscriptionsSkuIdentifiersArray == null || SubscriptionsSkuIdentifiersArray.length == 0)
            return false;

        queryProductDetails(SubscriptionsSkuIdentifiersArray);

        return true;
    }


    public void queryProductDetails(String[] skusArray) {
        // Stored before querying, so a later no-argument call repeats this exact request.
        SubscriptionsSkuIdentifiersArray = skusArray;

        Log.d(TAG, "queryProductDetails");


        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();

        for (String sub : SubscriptionsSkuIdentifiersArray) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(sub)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            );
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.unmodifiableList(productList)).build();


        Log.i(TAG, "queryProductDetailsAsync");

        // The result arrives in onProductDetailsResponse on this object.
        BillingClientLifecycle.getInstance().queryProductDetails(params, this);
    }

    private void querySubsPurchases() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        BillingClientLifecycle.getInstance().queryPurchases(params, (billingResult, list) ->
        {
            // The list is checked, not the response code. An empty list is reported as an update
            // failure, and a non-empty one is used only while an update is still parked.
            if (list.isEmpty()) {
                PurchaseHelper.billing.mListener.onPurchaseFailed(
                        ErrorComposer.Compose(SUBSCRIPTIONSUPDATEERROR,
                                "Subscription update failed. Old purchase token non found")
                );

                return;
            }

            if (unprocessedSubscriptionUpdate != null)
                processSubscriptionsUpdate(list);

        });
    }

    private void updateSubscription(ProductDetails productDetails, String obfuscatedProfileId,
                                    String obfuscatedAccountId, String oldSubscriptionId) {

        Log.i(TAG, "Update subscription " + "from " + oldSubscriptionId + " to " + productDetails.getProductId() + " requested");
        // The purchases BillingClientLifecycle already holds are searched first; subscriptions are
        // re-queried only when no token is found there.
        List<Purchase> purchaseList = BillingClientLifecycle.getInstance().getPurchases();

        String oldPurchaseToken = getOldPurchaseToken(oldSubscriptionId, purchaseList);

        if (null == oldPurchaseToken || oldPurchaseToken.isEmpty()) {
            Log.w(TAG, "Old purchase token not founded. Request user purchases");
            // Replaces any earlier parked update, so only one update can wait for a token at a
            // time.
            unprocessedSubscriptionUpdate = new UnprocessedSubscriptionUpdate(productDetails, oldSubscriptionId,
                    obfuscatedProfileId,
                    obfuscatedAccountId);

            querySubsPurchases();
            return;
        }

        BillingFlowParams flowParams = buildBillingFlowParamsForUpdate(productDetails, obfuscatedProfileId,
                obfuscatedAccountId,
                oldPurchaseToken,
                oldSubscriptionId);

        if (null == flowParams) {
            String message = "Subscription update failed. Build BillingFlowParams for update failed.";

            PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(SUBSCRIPTIONSUPDATEERROR, message));
            return;
        }

        BillingClientLifecycle.getInstance().launchBillingFlow(UnityPlayer.currentActivity, flowParams);
    }

    private void processSubscriptionsUpdate(List<Purchase> purchaseList) {

        Log.i(TAG, "List of purchases updated. Process unprocessed subscription update");

        String oldPurchaseToken = getOldPurchaseToken(unprocessedSubscriptionUpdate.OldSubscriptionId, purchaseList);

        if (null == oldPurchaseToken || oldPurchaseToken.isEmpty()) {
            String message = "Subscription update failed. Old purchase token non found";

            PurchaseHelper.billing.mListener.onPurchaseFailed(
                    ErrorComposer.Compose(SUBSCRIPTIONSUPDATEERROR, message)
            );
            return;
        }

        // Payload and AccountId go back in as the profile and account ids.
        BillingFlowParams flowParams = buildBillingFlowParamsForUpdate(unprocessedSubscriptionUpdate.SubscriptionDetails,
                unprocessedSubscriptionUpdate.Payload,
                unprocessedSubscriptionUpdate.AccountId,
                oldPurchaseToken,
                unprocessedSubscriptionUpdate.OldSubscriptionId
        );

        if (flowParams == null) {
            String message = "Subscription update failed. Build BillingFlowParams for update failed.";
            PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(SUBSCRIPTIONSUPDATEERROR, message));
            return;
        }

        // Cleared before launch so a later subscription query callback does not start this update
        // a second time.
        unprocessedSubscriptionUpdate = null;
        Log.i(TAG, "Request subscription update");
        BillingClientLifecycle.getInstance().launchBillingFlow(UnityPlayer.currentActivity, flowParams);
    }

    private void buySubscription(ProductDetails productDetails, String obfuscatedProfileId,
                                 String obfuscatedAccountId) {
        String offeringTokenID = getOfferToken(productDetails);

        // Without an offer token there is no flow to launch, and no failure is reported.
        if (null == offeringTokenID)
            return;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offeringTokenID)
                                .build()
                );

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        BillingClientLifecycle.getInstance().launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
    }

    private String getOldPurchaseToken(String oldProductId, List<Purchase> userPurchases) {
        String oldPurchaseToken = null;

        if (userPurchases == null)
            return null;

        // There is no break, so when several purchases contain the product, the last one's token
        // wins. Example: [P1 with old id, P2 with old id] → P2's token.
        for (Purchase purchase : userPurchases) {
            if (purchase != null && purchase.getProducts().contains(oldProductId))
                oldPurchaseToken = purchase.getPurchaseToken();

        }

        Log.w(TAG, "For productId " + oldProductId + " find purchase token " + oldPurchaseToken);
        return oldPurchaseToken;
    }

    private BillingFlowParams buildBillingFlowParamsForUpdate(ProductDetails productDetails,
                                                              String obfuscatedProfileId,
                                                              String obfuscatedAccountId,
                                                              String oldPurchaseToken,
                                                              String oldSubscriptionId) {
        String offeringTokenID = getOfferToken(productDetails);

        if (null == offeringTokenID)
            return null;

        // The update carries the old product id in the replacement params and the old purchase
        // token in the update params.
        BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams replacementParams =
                BillingFlowParams.ProductDetailsParams.SubscriptionProductReplacementParams.newBuilder()
                        .setOldProductId(oldSubscriptionId)
                        .setReplacementMode(1)
                        .build();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offeringTokenID)
                                .setSubscriptionProductReplacementParams(replacementParams)
                                .build()
                );

        BillingFlowParams.SubscriptionUpdateParams params = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                .setOldPurchaseToken(oldPurchaseToken)
                .build();

        return BillingFlowParams.newBuilder()
                .setSubscriptionUpdateParams(params)
                .setObfuscatedAccountId(obfuscatedAccountId)
                .setObfuscatedProfileId(obfuscatedProfileId)
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();
    }

    /**
     * Offer choice: none → null, which both callers treat as a stop; exactly one → that offer;
     * more → the rule in getOfferTokenForMultiplySubscription.
     */
    private String getOfferToken(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();

        if (offerDetails == null || offerDetails.isEmpty())
            return null;

        if (offerDetails.size() == 1)
            return offerDetails.get(0).getOfferToken();

        return getOfferTokenForMultiplySubscription(offerDetails);
    }

    /**
     * Takes the first offer with more than one pricing phase, else the first offer. Example: [base
     * with 1 phase, intro with 2 phases] → the intro offer's token; all single-phase → the base
     * offer's token.
     */
    private String getOfferTokenForMultiplySubscription(List<ProductDetails.SubscriptionOfferDetails> offerDetails) {

        ProductDetails.SubscriptionOfferDetails subWithFreeTrail = null;

        for (ProductDetails.SubscriptionOfferDetails offerDetail : offerDetails) {

            if (offerDetail.getPricingPhases().getPricingPhaseList().size() > 1) {
                subWithFreeTrail = offerDetail;
                break;
            }
        }

        if (null == subWithFreeTrail)
            return offerDetails.get(0).getOfferToken();

        return subWithFreeTrail.getOfferToken();
    }

    /**
     * Returns null until a map has been set by a successful details response.
     */
    public ProductDetails getDetailsById(String subsIdentifier) {
        Map<String, ProductDetails> detailsMap = subsProductDetails.getValue();
        if (null == detailsMap)
            return null;

        return detailsMap.get(subsIdentifier);
    }


    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        // Read before the switch because NonProcessedSubscription is cleared below; it is the last
        // argument to each onInventoryLoadFailed Compose call here.
        boolean noQueuedSubscription = NonProcessedSubscription == null;

        // Interpret billingResult and productDetailsList results here...
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();

        List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:

                Log.i(TAG, "onProductDetailsResponse with: code - " + responseCode + " | debug message - " + " " + debugMessage);

                HashMap<String, ProductDetails> resultDetailsHashMap = new HashMap<>();

                for (ProductDetails productDetails : productDetailsList) {
                    // Only SUBS details, compared case-insensitively, enter the map; other
                    // products in the response are dropped.
                    if (productDetails.getProductType().equalsIgnoreCase(BillingClient.ProductType.SUBS))
                        resultDetailsHashMap.put(productDetails.getProductId(), productDetails);
                }

                if (!resultDetailsHashMap.isEmpty()) {
                    // setValue updates the value at once, which the replay below needs, because
                    // PurchaseSubscription reads it through getDetailsById in this same call.
                    subsProductDetails.setValue(resultDetailsHashMap);

                    Log.i(TAG, "onProductDetailsResponse: try save subsDetails");
                    PurchaseHelper.setSubscriptionsDetailsShort(resultDetailsHashMap.values().toArray(new ProductDetails[0]));
                }

                // A non-empty productIdToReplace makes the queued request an update, otherwise a
                // new purchase; the lookup fails through onPurchaseFailed if the product was in
                // neither this response nor an earlier one.
                if (NonProcessedSubscription != null) {
                    String oldSubId = NonProcessedSubscription.productIdToReplace;

                    if (oldSubId != null && !oldSubId.isEmpty()) {
                        UpdateSubscription(NonProcessedSubscription.productId,
                                NonProcessedSubscription.payload,
                                NonProcessedSubscription.accountId,
                                oldSubId);
                    } else {
                        PurchaseSubscription(NonProcessedSubscription.productId,
                                NonProcessedSubscription.payload,
                                NonProcessedSubscription.accountId);
                    }
                }

                break;

            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR: {
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                // On these errors any queued request is not replayed and is discarded below.
                PurchaseHelper.billing.mListener.onInventoryLoadFailed(ErrorComposer.Compose(responseCode, debugMessage, noQueuedSubscription));
                break;
            }
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                PurchaseHelper.billing.mListener.onInventoryLoadFailed(
                        ErrorComposer.Compose(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
                                "Cannot access billing service. Error info: " + debugMessage
                                , noQueuedSubscription));
                break;

            }
            default: {
                Log.wtf(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                PurchaseHelper.billing.mListener.onInventoryLoadFailed(ErrorComposer.Compose(responseCode, debugMessage, noQueuedSubscription));
            }
        }

        // Cleared after every response code, so a queued request gets one try per details
        // response.
        NonProcessedSubscription = null;


        List<UnfetchedProduct> unfetchedProductList = productDetailsResult.getUnfetchedProductList();

        // Products the query could not fetch are sent to the Unity log after any response code,
        // including errors.
        if (unfetchedProductList.isEmpty())
            return;

        String debug = PurchaseHelper.getUnfetchedProductsString(unfetchedProductList);
        PurchaseHelper.SendLogToUnity(debug);
        Log.w(TAG, "onProductDetailsResponse: " + debug);
    }
}
