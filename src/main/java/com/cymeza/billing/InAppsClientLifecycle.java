/*
 * Loads details for in-app products from Google Play Billing and starts purchase flows for them.
 * queryProductDetails sends the remembered ids to the shared BillingClientLifecycle with this
 * object as the listener. onProductDetailsResponse turns the answer into an id-to-details map,
 * stores it, passes short details to PurchaseHelper and reports the outcome through
 * PurchaseHelper.billing.mListener. PurchaseItem looks products up in that stored map, so it can
 * only launch a flow after an OK response has included the product. A purchase parked in
 * NonProcessedPurchase is started on an OK response and dropped after any response.
 */
package com.cymeza.billing;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.UnfetchedProduct;
import com.cymeza.billing.data.ErrorComposer;
import com.cymeza.billing.data.NonProcessedPurchase;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppsClientLifecycle implements ProductDetailsResponseListener {
    private static final String TAG = "Billing.InApp";
    /**
     * Static, so one id list is shared by all instances; queryProductDetails(String[]) sets it and
     * the no-argument overload reuses it.
     */
    public static String[] ProductsIdentifiersArray;

    /**
     * Holds the latest id-to-details map. The details response arrives on the main thread and sets
     * it at once, so a queued purchase finds the new details.
     */
    private final MutableLiveData<Map<String, ProductDetails>> idWithProductDetails = new MutableLiveData<>();
    /**
     * Purchase waiting for product details; onProductDetailsResponse starts it only on an OK
     * response and sets it to null after every response.
     */
    public NonProcessedPurchase NonProcessedPurchase;

    /**
     * When the id has no stored details (no OK response yet, or the store left it unfetched),
     * nothing is launched and onPurchaseFailed gets an ERROR result instead.
     */
    public void PurchaseItem(String productId, String developerPayload, String obfuscatedAccountId) {
        ProductDetails productDetails = getDetailsById(productId);
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    Collections.singletonList(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .setObfuscatedProfileId(developerPayload)
                    .build();

            Log.w(TAG, "Launch Purchase " + developerPayload);
            // Launch the billing flow
            BillingClientLifecycle.getInstance().launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
        } else {
            String errorMessage = "Cannot purchase item with id: " + productId + ". ProductDetails list doesn't contains such id";
            PurchaseHelper.billing.mListener.onPurchaseFailed(
                    ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, errorMessage, false));
            Log.e(TAG, "productId cannot be find in productDetails");
        }
    }

    /**
     * Returns false without querying when no ids have been remembered; true only means a query was
     * sent, not that it succeeded.
     */
    public boolean queryProductDetails() {
        if (ProductsIdentifiersArray == null || ProductsIdentifiersArray.length == 0) {
            return false;
        } else {
            queryProductDetails(ProductsIdentifiersArray);
            return true;
        }
    }

    /**
     * Replaces the remembered ids before querying, so a later no-argument call repeats this set;
     * every id is requested as INAPP and the answer arrives in onProductDetailsResponse.
     */
    public void queryProductDetails(String[] identifiers) {
        ProductsIdentifiersArray = identifiers;

        Log.i(TAG, "queryProductDetails");
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String id : ProductsIdentifiersArray) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
        }
        // Query for product details
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.unmodifiableList(productList))
                .build();

        Log.i(TAG, "queryProductDetailsAsync");
        BillingClientLifecycle.getInstance().queryProductDetails(params, this);
    }

    /**
     * Null both when no map has been stored yet and when the id is absent from it.
     */
    public ProductDetails getDetailsById(String productId) {
        Map<String, ProductDetails> products = idWithProductDetails.getValue();
        return (products == null)
                ? null
                : products.get(productId);
    }

    /**
     * Product details request completion listener override.
     *
     * @param billingResult     billing result
     * @param queryResult packed queried data
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult queryResult) {
        // Taken before the switch because NonProcessedPurchase is nulled after it; each failure
        // report receives this flag.
        boolean noQueuedPurchase = NonProcessedPurchase == null;
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        List<ProductDetails> productDetails = queryResult.getProductDetailsList();

        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                PurchaseHelper.billing.mListener.onInventoryLoadFailed(
                        ErrorComposer.Compose(responseCode, "Cannot access billing service. Error info:" + debugMessage, noQueuedPurchase));
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                PurchaseHelper.billing.mListener.onInventoryLoadFailed(
                        ErrorComposer.Compose(responseCode, debugMessage, noQueuedPurchase));
                break;
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onProductDetailsResponse with: code - " + responseCode + " | debug message -  " + debugMessage);
                // Keyed by product id, so if one id appears twice the later details win.
                Map<String, ProductDetails> newMap = new HashMap<>();
                for (ProductDetails pd : productDetails) {
                    newMap.put(pd.getProductId(), pd);
                }
                // An empty result keeps the previous map and short details, yet success is still
                // reported below.
                if (!newMap.isEmpty()) {
                    idWithProductDetails.setValue(newMap);
                    PurchaseHelper.setInAppsDetailsShort(newMap.values().toArray(new ProductDetails[0]));
                }

                PurchaseHelper.billing.mListener.onInventoryLoadSuccess();
                // Runs after the map is stored, so PurchaseItem finds the fresh details; if the id
                // is still missing it reports a purchase failure.
                if (NonProcessedPurchase != null) {
                    PurchaseHelper.SendLogToUnity(String.format("NonProcessedPurchase start purchase. product: %s / payload: %s ", NonProcessedPurchase.productId, NonProcessedPurchase.payload));
                    PurchaseItem(NonProcessedPurchase.productId, NonProcessedPurchase.payload, NonProcessedPurchase.accountId);
                }
                break;
            default:
                Log.w(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                PurchaseHelper.billing.mListener.onInventoryLoadFailed(
                        ErrorComposer.Compose(responseCode, debugMessage, noQueuedPurchase));
                break;
        }

        // Cleared after failures too, so a queued purchase is not retried when details fail to
        // load.
        Log.w(TAG, "NonProcessedPurchase set null");
        NonProcessedPurchase = null;

        // Products the store could not return are only logged, whatever the response code was.
        List<UnfetchedProduct> unfetchedProductList = queryResult.getUnfetchedProductList();
        if (unfetchedProductList.isEmpty())
            return;

        String logString = PurchaseHelper.getUnfetchedProductsString(unfetchedProductList);
        PurchaseHelper.SendLogToUnity(logString);
        Log.w(TAG, "onProductDetailsResponse: " + logString);

    }
}
