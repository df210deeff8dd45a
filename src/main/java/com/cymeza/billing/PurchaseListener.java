/*
 * Keeps the app's record of owned purchases current by querying in-app and subscription purchases
 * and by receiving purchase-flow results, then publishing them through the purchases LiveData and
 * static PurchaseHelper fields. A query runs as a chain. queryInApps starts it, and on an OK
 * result it starts querySubscriptions and processes the non-pending in-app list. The subscription
 * callback reports success to the stored PurchaseLoadingListener and merges subscriptions with the
 * stored in-app list. If either query fails, the failure goes to that listener and the chain stops
 * at that step. Purchase-flow results arrive in onPurchasesUpdated, which maps each response code
 * to a failure callback or, on OK, stores and announces the non-pending purchases.
 */
package com.cymeza.billing;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cymeza.billing.data.ErrorComposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseListener implements PurchasesUpdatedListener {
    /**
     * Receives the lists posted by the three process methods, and processPurchases can post null
     * here; postValue hands values to observers on the main thread, so quick successive posts may
     * reach them only as the latest one.
     */
    public MutableLiveData<List<Purchase>> purchases = new MutableLiveData<>();
    private static final String TAG = "Billing.Purchase";

    /**
     * Set by queryPurchases and reused by later queries; both query callbacks skip their report
     * while it is null, as when queryInApps is called before any queryPurchases.
     */
    private PurchaseLoadingListener loadingListener;

    public void queryPurchases(PurchaseLoadingListener loadingListener) {
        this.loadingListener = loadingListener;
        queryInApps();
    }

    public void queryPurchasesOnResume() {
        // One-shot suppression: a false flag skips this resume's query and re-arms the flag.
        // Example: flag false → no query, flag set true; the next resume queries.
        if(!PurchaseHelper.canRequestPurchaseOnResume) {
            PurchaseHelper.canRequestPurchaseOnResume = true;
            return;
        }

        // Success always reports OK, because onRequestPurchaseSuccess fires only after the
        // subscription query returned OK.
        queryPurchases(new PurchaseLoadingListener() {
            @Override
            public void onRequestPurchaseSuccess() {
                PurchaseHelper.billing.mListener.onPurchasesUpdateSuccess(BillingClient.BillingResponseCode.OK);
            }

            @Override
            public void onRequestPurchaseFailed(int responseCode, String debugMessage) {
                PurchaseHelper.billing.mListener.onPurchasesUpdateFailed(ErrorComposer.Compose(responseCode,
                        debugMessage, true));
            }
        });
    }


    public void queryInApps() {
        Log.d(TAG, "queryPurchases: INAPP");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        // An in-app failure ends the chain with one failure report; the subscription query never
        // starts.
        BillingClientLifecycle.getInstance().queryPurchases(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                int errorCode = billingResult.getResponseCode();
                String details = billingResult.getDebugMessage();
                Log.e(TAG, "queryInAppsPurchases: failed with code: " + errorCode + " message: " + details);

                if (loadingListener != null)
                    loadingListener.onRequestPurchaseFailed(errorCode, details);
            } else {
                // The subscription query starts before the in-app list is stored, and
                // processSubscriptions merges whatever PurchaseHelper.InAppPurchases holds when
                // its own callback runs.
                querySubscriptions();
                processInApps(SkipPending(list));
            }
        });
    }

    public void querySubscriptions() {
        Log.d(TAG, "queryPurchases: Subs");
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        BillingClientLifecycle.getInstance().queryPurchases(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                int errorCode = billingResult.getResponseCode();
                String details = billingResult.getDebugMessage();
                Log.e(TAG, "querySubscriptionsPurchases: failed with code: " + errorCode + " message: " + details);

                if (loadingListener != null)
                    loadingListener.onRequestPurchaseFailed(errorCode, details);
            } else {
                // The only success report, made after both queries returned OK and before the
                // subscription list is processed.
                if (loadingListener != null)
                    loadingListener.onRequestPurchaseSuccess();

                processSubscriptions(list);
            }
        });
    }

    public void processInApps(List<Purchase> ListPurchases) {
        // An unchanged list is neither stored nor posted, so observers are not notified again.
        if (isUnchangedPurchaseList(ListPurchases, PurchaseHelper.InAppPurchases)) {
            Log.d(TAG, "processInApps: Purchase list has not changed");
            return;
        }

        if (ListPurchases != null) {
            Log.d(TAG, "processInApps: " + ListPurchases.size() + " purchase(s)");
            PurchaseHelper.InAppPurchases = ListPurchases;
        } else {
            // A null input becomes a fresh empty list, so this method always stores and posts a
            // non-null list.
            ListPurchases = new ArrayList<>();
            PurchaseHelper.InAppPurchases = ListPurchases;
            Log.d(TAG, "processInApps: with no purchases");
        }

        purchases.postValue(ListPurchases);

        if (!ListPurchases.isEmpty())
            logAcknowledgementStatus(ListPurchases);
    }

    public void processSubscriptions(List<Purchase> ListPurchases) {
        if (isUnchangedPurchaseList(ListPurchases, PurchaseHelper.SubscriptionsPurchases)) {
            Log.d(TAG, "processSubscriptions: Purchase list has not changed");
            return;
        }

        if (ListPurchases != null) {
            Log.d(TAG, "processSubscriptions: " + ListPurchases.size() + " purchase(s)");
            PurchaseHelper.SubscriptionsPurchases = ListPurchases;
        } else {
            ListPurchases = new ArrayList<>();
            PurchaseHelper.SubscriptionsPurchases = ListPurchases;
            Log.d(TAG, "processSubscriptions: with no purchases");
        }

        // ListPurchases is the same object just stored in SubscriptionsPurchases, so that field
        // also holds the merged list that the next unchanged check compares against. Example:
        // subscriptions [S] and in-apps [A] → [S, A] stored, posted and copied into Purchases.
        if (PurchaseHelper.InAppPurchases != null && !PurchaseHelper.InAppPurchases.isEmpty())
            ListPurchases.addAll(PurchaseHelper.InAppPurchases);

        purchases.postValue(ListPurchases);

        PurchaseHelper.Purchases = ListPurchases.toArray(new Purchase[0]);

        if (!ListPurchases.isEmpty())
            logAcknowledgementStatus(ListPurchases);
    }

    /**
     * For purchase-flow results there is no unchanged check, and Purchases is replaced by only
     * this flow's purchases. A null list stores an empty array but posts null.
     */
    public void processPurchases(List<Purchase> ListPurchases) {
        if (ListPurchases != null) {
            Log.d(TAG, "processPurchases: " + ListPurchases.size() + " purchase(s)");
            PurchaseHelper.Purchases = ListPurchases.toArray(new Purchase[0]);

        } else {
            PurchaseHelper.Purchases = new Purchase[0];
            Log.d(TAG, "processPurchases: with no purchases");
        }

        purchases.postValue(ListPurchases);

        if (ListPurchases != null) {
            logAcknowledgementStatus(ListPurchases);
        }
    }

    private void logAcknowledgementStatus(List<Purchase> ListPurchases) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : ListPurchases) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /*
     * Returns the purchases that are not pending, logging the skipped ones.
     */

    private List<Purchase> SkipPending(List<Purchase> PurchasesObject) {
        List<Purchase> validPurchases = new ArrayList<>();

        try {
            // A JSONException ends the loop, so only the purchases kept before the one that failed
            // to parse are returned.
            for (Purchase purchase : PurchasesObject) {
                JSONObject JSONPurchaseObj = new JSONObject(purchase.getOriginalJson());
                // A missing field yields UNSPECIFIED_STATE, leaving getPurchaseState as the only
                // source of PENDING; if either source reports PENDING, the purchase is dropped.
                int purchaseState = JSONPurchaseObj.optInt("purchaseState", Purchase.PurchaseState.UNSPECIFIED_STATE);

                if (purchaseState == Purchase.PurchaseState.PENDING || purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    Log.w(TAG, purchase.getOriginalJson());
                    continue;
                }


                validPurchases.add(purchase);
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return validPurchases;
    }

    /**
     * Returns true only when both lists are non-empty and every new purchase is in the stored one,
     * compared with Purchase's equals and hashCode. Example: stored [A, B], new [A] → true, so the
     * caller skips; stored empty, new [A] → false.
     */
    private boolean isUnchangedPurchaseList(List<Purchase> purchases, List<Purchase> purchaseList) {
        if (purchaseList == null || purchaseList.isEmpty())
            return false;

        if (purchases == null || purchases.isEmpty())
            return false;

        Set<Purchase> purchaseSet = new HashSet<>(purchaseList);
        boolean isNotChanged = purchaseSet.containsAll(purchases);

        Log.d(TAG, "Purchase list not changed: " + isNotChanged);

        return isNotChanged;
    }

    /**
     * The first purchase, or null, goes to ErrorComposer for context. The last Compose argument is
     * true for the grouped codes and the default, and false for DEVELOPER_ERROR and
     * ITEM_ALREADY_OWNED.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> PurchasesObject) {
        int responseCode = billingResult.getResponseCode();
        int subResponseCode = billingResult.getOnPurchasesUpdatedSubResponseCode();
        String _debugMessage = billingResult.getDebugMessage();

        Log.d(TAG, "onPurchasesUpdated:" + responseCode + " subCode:" + subResponseCode + " message:" + _debugMessage);

        Purchase purchase = null;

        if (PurchasesObject != null && !PurchasesObject.isEmpty())
            purchase = PurchasesObject.get(0);


        switch (responseCode) {
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
            case BillingClient.BillingResponseCode.USER_CANCELED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ERROR:
                Log.i(TAG, "onPurchasesUpdated: Error");
                PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(responseCode,
                        subResponseCode,
                        _debugMessage,
                        purchase, true));
                break;

            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(responseCode,
                        subResponseCode,
                        _debugMessage,
                        purchase, false));
                break;

            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(responseCode,
                        subResponseCode,
                        _debugMessage,
                        purchase, false));
                break;

            case BillingClient.BillingResponseCode.OK:
                 // OK with a null list stores an empty array, posts null and sends no success
                 // callback.
                 if (PurchasesObject == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                     List<Purchase> purchasesList = SkipPending(PurchasesObject);
                     processPurchases(purchasesList);

                     // If every purchase was pending, the filtered list is empty and neither
                     // success nor failure is reported for this flow.
                     if (!purchasesList.isEmpty())
                        PurchaseHelper.billing.mListener.onPurchasesSuccess(purchasesList);
                }
                break;

            default:
                Log.e(TAG, "onPurchasesUpdated: Some unknown problem");
                PurchaseHelper.billing.mListener.onPurchaseFailed(ErrorComposer.Compose(responseCode,
                        subResponseCode,
                        _debugMessage,
                        purchase, true));
        }
    }
}
