// Part of the stand-in for the Play Billing library (see PlayStore.java): the client that the app
// builds and connects. Every answer arrives later on the main looper, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * No Play service is involved in this stub: startConnection always reports OK on the main looper,
 * launchBillingFlow shows no screen and answers from the PlayStore class's state, and
 * getBillingConfigAsync takes the country from the device locale, whereas the library asks Google
 * Play for the user's country. enablePendingPurchases ignores its params.
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    /** The store answers from its own process: after what the app has queued meanwhile. */
    private void answer(Runnable runnable) {
        main.post(() -> main.post(runnable));
    }
    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final UserChoiceBillingListener userChoiceBillingListener;
    private final int billingProgram;
    private final boolean autoServiceReconnection;
    private BillingClientStateListener stateListener;
    private volatile boolean ready;

    private BillingClient(Builder builder) {
        context = builder.context;
        purchasesUpdatedListener = builder.purchasesUpdatedListener;
        userChoiceBillingListener = builder.userChoiceBillingListener;
        billingProgram = builder.billingProgram;
        autoServiceReconnection = builder.autoServiceReconnection;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener purchasesUpdatedListener;
        private UserChoiceBillingListener userChoiceBillingListener;
        private int billingProgram;
        private boolean autoServiceReconnection;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            purchasesUpdatedListener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder enableUserChoiceBilling(UserChoiceBillingListener listener) {
            userChoiceBillingListener = listener;
            return this;
        }

        public Builder enableBillingProgram(int program) {
            billingProgram = program;
            return this;
        }

        public Builder enableAutoServiceReconnection() {
            autoServiceReconnection = true;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        main.post(() -> {
            ready = true;
            synchronized (PlayStore.class) {
                if (!PlayStore.connected.contains(this)) PlayStore.connected.add(this);
            }
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
        synchronized (PlayStore.class) {
            PlayStore.connected.remove(this);
        }
    }

    public boolean isReady() {
        return ready;
    }

    void disconnected() {
        endConnection();
        if (stateListener != null) {
            main.post(stateListener::onBillingServiceDisconnected);
        }
    }

    /** With auto reconnection the client connects again by itself when it is used. */
    private BillingResult check() {
        if (!ready && autoServiceReconnection && stateListener != null) {
            ready = true;
            synchronized (PlayStore.class) {
                PlayStore.connected.add(this);
            }
        }
        return ready ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    private BillingResult program(int program) {
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK && program != billingProgram) {
            return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Billing program " + program + " is not enabled");
        }
        return result;
    }

    private static boolean ok(BillingResult result) {
        return result.getResponseCode() == BillingResponseCode.OK;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        BillingResult result = check();
        List<Purchase> purchases = ok(result) ? PlayStore.purchases(params.productType) : new ArrayList<>();
        answer(() -> listener.onQueryPurchasesResponse(result, purchases));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        BillingResult result = check();
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : ok(result) ? params.productList : Collections.<QueryProductDetailsParams.Product>emptyList()) {
            ProductDetails details = PlayStore.find(product.productId, product.productType);
            if (details != null) {
                found.add(details);
            } else {
                unfetched.add(new UnfetchedProduct(product.productId, product.productType));
            }
        }
        answer(() -> listener.onProductDetailsResponse(result, new QueryProductDetailsResult(found, unfetched)));
    }

    /**
     * The flow is shown; with user choice billing the user picks the alternative billing, else the
     * user leaves without paying (unless the store is set to paid).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = check();
        if (!ok(result)) {
            return result;
        }
        if (userChoiceBillingListener != null) {
            List<UserChoiceDetails.Product> products = new ArrayList<>();
            for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
                products.add(new UserChoiceDetails.Product(item.productDetails.getProductId(), item.productDetails.getProductType()));
            }
            UserChoiceDetails details = new UserChoiceDetails(UUID.randomUUID().toString(), products);
            answer(() -> userChoiceBillingListener.userSelectedAlternativeBilling(details));
        } else if (!PlayStore.paid) {
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The user left the purchase flow without paying"), null));
        } else {
            Purchase purchase = PlayStore.buy(context.getPackageName(), params);
            answer(() -> purchasesUpdatedListener.onPurchasesUpdated(result, Collections.singletonList(purchase)));
        }
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult checked = check();
        BillingResult result = !ok(checked) || PlayStore.acknowledge(params.purchaseToken) ? checked
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token");
        answer(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult checked = check();
        BillingResult result = !ok(checked) || PlayStore.remove(params.purchaseToken) ? checked
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase has this token");
        answer(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    /** The user's country is the device's. */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        BillingResult result = check();
        BillingConfig config = ok(result)
                ? new BillingConfig(context.getResources().getConfiguration().getLocales().get(0).getCountry()) : null;
        answer(() -> listener.onBillingConfigResponse(result, config));
    }

    public void isBillingProgramAvailableAsync(int program, BillingProgramAvailabilityListener listener) {
        BillingResult result = program(program);
        BillingProgramAvailabilityDetails details = ok(result) ? new BillingProgramAvailabilityDetails() : null;
        answer(() -> listener.onBillingProgramAvailabilityResponse(result, details));
    }

    public void createBillingProgramReportingDetailsAsync(BillingProgramReportingDetailsParams params,
                                                          BillingProgramReportingDetailsListener listener) {
        BillingResult result = program(params.billingProgram);
        BillingProgramReportingDetails details = ok(result) ? new BillingProgramReportingDetails(UUID.randomUUID().toString()) : null;
        answer(() -> listener.onCreateBillingProgramReportingDetailsResponse(result, details));
    }

    public void launchExternalLink(Activity activity, LaunchExternalLinkParams params, LaunchExternalLinkResponseListener listener) {
        BillingResult result = program(params.billingProgram);
        if (ok(result)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, params.linkUri));
        }
        answer(() -> listener.onLaunchExternalLinkResponse(result));
    }
}
