/*
 * Owns the single Play Billing client used by the plugin. create() reads PurchaseHelper.Config to
 * choose the billing flow and the reconnection mode, then builds the client and connects it. The
 * public methods wrap the client's asynchronous calls and pass results to the given listeners or
 * to PurchaseHelper.billing.mListener. Connection results arrive in onBillingSetupFinished, which
 * on success loads existing purchases and reports init success or failure. When the library's own
 * reconnection is off, a disconnect starts a timer-driven retry loop whose delay grows with each
 * attempt, and several calls are refused while the client is not ready. setApp must come before
 * create, because the client is built from the stored Application.
 */
package com.cymeza.billing;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingProgramReportingDetailsParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.LaunchExternalLinkParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UserChoiceBillingListener;
import com.android.billingclient.api.UserChoiceDetails;
import com.cymeza.billing.data.CountryCodeCallback;
import com.cymeza.billing.data.ErrorComposer;
import com.cymeza.billing.data.ExternalContentLinkAvailabilityCallback;
import com.cymeza.billing.data.ExternalContentLinkReportingDetailsCallback;
import com.cymeza.billing.data.LaunchExternalContentLinkCallback;
import com.cymeza.billing.data.UserChoicePaymentFlowResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BillingClientLifecycle implements BillingClientStateListener {
    private static final String TAG = "Billing.Lifecycle";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile BillingClientLifecycle INSTANCE;

    private Application app;
    private BillingClient billingClient;
    private PurchaseListener purchaseListener;
    private BillingConnectionListener connectionListener;

    /**
     * Copied from PurchaseHelper.Config in create. When true, the client is built with auto
     * service reconnection, the manual retry loop is never started, and isManualReconnectRequired
     * always returns false.
     */
    private boolean autoServiceReconnectionEnabled;
    /**
     * Holds one of the BILLING_FLOW_ constants and decides in buildBillingClient which extra
     * program is enabled. Only create and ensureUserChoiceFlow change it.
     */
    private int billingFlow;

    /**
     * Multiplier for the linear retry delay. It goes up by one per linearReconnect attempt and is
     * reset to 0 only after a successful setup.
     */
    private int reconnectRetryAttempt;
    /**
     * True while a retry timer is pending, so a disconnect callback arriving in the meantime does
     * not start a second timer.
     */
    private boolean waitNextAttemptForReconnect;

    public static final int BILLING_FLOW_NATIVE = 0;
    public static final int BILLING_FLOW_USER_CHOICE = 1;
    public static final int BILLING_FLOW_EXTERNAL_LINKS = 2;

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating an instance.
     */
    public static BillingClientLifecycle getInstance() {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if(INSTANCE == null) {
                    Log.w(TAG, "Try get instance");
                    INSTANCE = new BillingClientLifecycle();
                }
            }
        }
        return INSTANCE;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    /**
     * Returns null until create has supplied a purchase listener; after that it returns whatever
     * that listener's purchases holder currently contains.
     */
    public List<Purchase> getPurchases() {
        if(purchaseListener != null) {
            return purchaseListener.purchases.getValue();
        }
        return null;
    }

    /**
     * Config is read once, here. Without a config the native flow and manual reconnection are
     * used.
     */
    public void create(BillingConnectionListener connectionListener, PurchaseListener purchaseListener) {
        Log.d(TAG, "ON_CREATE");

        this.purchaseListener = purchaseListener;
        this.connectionListener = connectionListener;

        autoServiceReconnectionEnabled = PurchaseHelper.Config != null && PurchaseHelper.Config.AutoServiceReconnectionEnabled;
        billingFlow = PurchaseHelper.Config != null ? PurchaseHelper.Config.BillingFlow : BILLING_FLOW_NATIVE;
        billingClient = buildBillingClient();

        // A freshly built client is normally not ready, so this starts the first connection, whose
        // result comes back in onBillingSetupFinished.
        if(!isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            //noinspection ConstantConditions
            billingClient.startConnection(this);
        }
    }

    /**
     * Only ends the connection and keeps the client field, so create must run again to build a
     * usable client.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    /**
     * Reads the app, purchaseListener and billingFlow fields, so these must be set before it runs.
     * Pending purchases are enabled for one-time products. At most one of user choice billing or
     * the external content link program is added, matching billingFlow; the native flow adds
     * neither.
     */
    private BillingClient buildBillingClient() {
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();

        BillingClient.Builder builder = BillingClient.newBuilder(app)
                .setListener(purchaseListener)
                .enablePendingPurchases(pendingPurchasesParams);

        if(billingFlow == BILLING_FLOW_USER_CHOICE) {
            Log.d(TAG, "buildBillingClient: enabling User Choice Billing");
            builder.enableUserChoiceBilling(userChoiceListener);
        } else if(billingFlow == BILLING_FLOW_EXTERNAL_LINKS) {
            Log.d(TAG, "buildBillingClient: enabling External Content Links");
            // 1: external content link billing program
            builder.enableBillingProgram(1);
        }

        if(autoServiceReconnectionEnabled) {
            Log.d(TAG, "buildBillingClient: enabling Auto Service Reconnection");
            builder.enableAutoServiceReconnection();
        }

        return builder.build();
    }

    /**
     * Switches only between the user choice and native flows, so coming from external links with
     * enabled false gives native. The old connection is ended and a new client is built, but no
     * connection is started here. In manual mode the new client is therefore refused by the
     * guarded calls until reconnect is called.
     */
    public void ensureUserChoiceFlow(boolean enabled) {
        int currentFlow = billingFlow;
        int desiredFlow = enabled ? BILLING_FLOW_USER_CHOICE : BILLING_FLOW_NATIVE;

        // Equal flows return early so an active connection is not torn down for nothing.
        if (desiredFlow == currentFlow) {
            PurchaseHelper.SendLogToUnity("Billing.Lifecycle ensureUserChoiceFlow: state already matches ("
                    + currentFlow + "), no-op");
            return;
        }

        PurchaseHelper.SendLogToUnity("Billing.Lifecycle ensureUserChoiceFlow: switching flow "
                + currentFlow + " -> " + desiredFlow);

        // Ended before the rebuild because a client cannot be reused after endConnection, and the
        // replacement has to carry the new flow.
        billingClient.endConnection();
        billingFlow = desiredFlow;
        billingClient = buildBillingClient();
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + response + " " + debugMessage);

        if (response == BillingClient.BillingResponseCode.OK) {
            // Resetting here makes the next disconnect start its retry delay again from a single
            // interval.
            reconnectRetryAttempt = 0;
            if (connectionListener != null) {
                connectionListener.onConnectionSuccess();
            }

            if (purchaseListener != null) {
                // Existing purchases are loaded after every successful connection. Init success or
                // failure reaches PurchaseHelper.billing.mListener only through this loader's
                // callbacks, not on connection alone.
                purchaseListener.queryPurchases(new PurchaseLoadingListener() {
                    @Override
                    public void onRequestPurchaseSuccess() {
                        PurchaseHelper.billing.mListener.onBillingInitSuccess();
                    }

                    @Override
                    public void onRequestPurchaseFailed(int response, String debugMessage) {
                        PurchaseHelper.billing.mListener.onBillingInitFailed(ErrorComposer.Compose(response, debugMessage, true));
                    }
                });
            }

        } else {
            // Reported only to the connection listener. During retries that listener is null, so
            // nothing is sent and the pending timer keeps retrying.
            if (connectionListener != null) {
                connectionListener.onConnectionFailed(response, "Billing connection failed with error: " + debugMessage);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // With auto reconnection enabled the library reconnects by itself, so only manual mode
        // starts the linear retry loop.
        Log.d(TAG, "onBillingServiceDisconnected");
        PurchaseHelper.SendLogToUnity("Billing Service Disconnected");

        if(!autoServiceReconnectionEnabled) {
            linearReconnect();
        }
    }

    public void queryPurchases(QueryPurchasesParams param, PurchasesResponseListener listener) {
        // When a manual reconnect is required it returns without calling the listener, so the
        // caller receives no callback at all.
        if(isManualReconnectRequired()) return;
        billingClient.queryPurchasesAsync(param, listener);
    }

    public void queryProductDetails(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        Log.d(TAG, "queryProductDetails");

        // Unlike queryPurchases, a refusal here is reported to Unity as an inventory load failure,
        // and the given listener is not called.
        if(isManualReconnectRequired()) {
            PurchaseHelper.billing.mListener.onInventoryLoadFailed(
                    ErrorComposer.Compose(BillingClient.BillingResponseCode.ERROR, "Can not load product details. Billing client not ready", true)
            );
            return;
        }

        billingClient.queryProductDetailsAsync(params, listener);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Not being ready is only logged; the launch is still attempted.
        if(!isReady())
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");

        // Cleared before the launch and set back to true only when the launch does not return OK,
        // so a failed launch leaves resume-time purchase requests enabled.
        PurchaseHelper.canRequestPurchaseOnResume = false;
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        int response = result.getResponseCode();

        Log.d(TAG, "launchBillingFlow: BillingResponse " + response + " subCode " + result.getOnPurchasesUpdatedSubResponseCode() + " " +  result.getDebugMessage());

        if(response != BillingClient.BillingResponseCode.OK) {
            PurchaseHelper.canRequestPurchaseOnResume = true;
        }

        return response;
    }

    /**
     * No readiness check here; the result goes only to the given listener, as it does in
     * consumeItemAsync.
     */
    public void acknowledgePurchase(String purchaseToken, AcknowledgePurchaseResponseListener listener) {
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
        // purchaseToken: A unique identifier of the transaction.

        billingClient.acknowledgePurchase(params, listener);
    }

    public void consumeItemAsync(String purchaseToken, ConsumeResponseListener listener) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        billingClient.consumeAsync(consumeParams, listener);
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public boolean isManualReconnectRequired() {
        // True only in manual mode while the client is disconnected. With auto reconnection the
        // guarded calls are always passed on to the client.
        return !autoServiceReconnectionEnabled && !isReady();
    }

    /**
     * Replaces the stored connection listener before connecting, so the next setup result goes to
     * this listener; passing null silences it.
     */
    public void reconnect(BillingConnectionListener listener) {
        connectionListener = listener;
        Log.i(TAG, "Start reconnect");
        billingClient.startConnection(this);
    }

    /**
     * Performs one step of the retry loop: it connects now and schedules itself to run again after
     * a delay that grows linearly. The loop ends when a timer fires and finds the client ready.
     */
    private void linearReconnect() {
        // Skipping when a timer is pending or the client is connected means repeated disconnect
        // callbacks never stack timers.
        if (waitNextAttemptForReconnect || billingClient.isReady()) {
            PurchaseHelper.SendLogToUnity("Billing. Skip linear retry");
            return;
        }

        reconnectRetryAttempt++;
        waitNextAttemptForReconnect = true;

        // Example: with ReconnectDelayInMs 2000 and MaxReconnectDelayInMin 1, attempt 3 gives
        // min(6000, 60000) = 6000 ms, and attempt 40 gives 80000, capped at 60000 ms.
        int interval = PurchaseHelper.Config.ReconnectDelayInMs * reconnectRetryAttempt;
        int max = PurchaseHelper.Config.MaxReconnectDelayInMin;
        double nextRetryTimeout = Math.min(interval, TimeUnit.MINUTES.toMillis(max));

        PurchaseHelper.SendLogToUnity("Billing. Start linear retry. Next reconnect after " + nextRetryTimeout);

        // Connects immediately. Passing null means retry results reach no connection listener.
        reconnect(null);

        // A new Timer is made for each attempt; taskForReconnect cancels it when its task runs.
        Timer timer = new Timer();
        taskForReconnect(timer, nextRetryTimeout);
    }


    /**
     * Sends the country code from the billing config to onSuccess. A refusal, a non-OK result or a
     * null config goes to onError.
     */
    public void fetchCountryCode(CountryCodeCallback callback) {
        if (isManualReconnectRequired()) {
            callback.onError("fetchCountryCode. BillingClient is not ready");
            return;
        }

        // Exceptions thrown while building the params or starting the call become onError. The
        // external content link methods below use the same pattern.
        try {
            GetBillingConfigParams params = GetBillingConfigParams.newBuilder().build();
            billingClient.getBillingConfigAsync(params, (billingResult, billingConfig) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                    callback.onSuccess(billingConfig.getCountryCode());
                } else {
                    callback.onError("getBillingConfigAsync failed. " + billingResult.getDebugMessage());
                }
            });
        } catch (Exception e) {
            callback.onError("Exception while calling getBillingConfigAsync. " + e.getMessage());
        }
    }

    /**
     * OK maps to true and FEATURE_NOT_SUPPORTED to false. Any other code is treated as an error,
     * not as a false answer.
     */
    public void isExternalContentLinkAvailable(ExternalContentLinkAvailabilityCallback callback) {
        if (isManualReconnectRequired()) {
            callback.onError("isExternalContentLinkAvailable. BillingClient is not ready");
            return;
        }
        try {
            billingClient.isBillingProgramAvailableAsync(
                    1,
                    (billingResult, billingProgramAvailabilityDetails) -> {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            callback.onSuccess(true);
                        } else if (responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            callback.onSuccess(false);
                        } else {
                            callback.onError("isBillingProgramAvailableAsync failed. " + billingResult.getDebugMessage());
                        }
                    }
            );
        } catch (Exception e) {
            callback.onError("Exception while calling isBillingProgramAvailableAsync. " + e.getMessage());
        }
    }

    /**
     * Uses the same program number enabled in buildBillingClient and passes on only the external
     * transaction token. A non-OK result or null details goes to onError.
     */
    public void createExternalContentLinkReportingDetails(ExternalContentLinkReportingDetailsCallback callback) {
        if (isManualReconnectRequired()) {
            callback.onError("createExternalContentLinkReportingDetails. BillingClient is not ready");
            return;
        }
        try {
            BillingProgramReportingDetailsParams params = BillingProgramReportingDetailsParams.newBuilder()
                    .setBillingProgram(1)
                    .build();
            billingClient.createBillingProgramReportingDetailsAsync(
                    params,
                    (billingResult, reportingDetails) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && reportingDetails != null) {
                            callback.onSuccess(reportingDetails.getExternalTransactionToken());
                        } else {
                            callback.onError("createBillingProgramReportingDetailsAsync failed. " + billingResult.getDebugMessage());
                        }
                    }
            );
        } catch (Exception e) {
            callback.onError("Exception while calling createBillingProgramReportingDetailsAsync. " + e.getMessage());
        }
    }

    /**
     * Opens linkUrl through the billing program. OK maps to onSuccess, USER_CANCELED to
     * onCancelledByUser, and any other code to onError.
     */
    public void launchExternalContentLink(Activity activity, String linkUrl, LaunchExternalContentLinkCallback callback) {
        if (isManualReconnectRequired()) {
            callback.onError("launchExternalContentLink. BillingClient is not ready");
            return;
        }
        try {
            // Cleared before the launch, as in launchBillingFlow.
            PurchaseHelper.canRequestPurchaseOnResume = false;

            LaunchExternalLinkParams params =
                    LaunchExternalLinkParams.newBuilder()
                            .setBillingProgram(1)
                            .setLinkUri(Uri.parse(linkUrl))
                            .setLaunchMode(2)
                            .setLinkType(1)
                            .build();
            billingClient.launchExternalLink(activity, params, billingResult -> {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    callback.onSuccess();
                } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    callback.onCancelledByUser();
                } else {
                    callback.onError("launchExternalLink failed. " + billingResult.getDebugMessage());
                }
            });
        } catch (Exception e) {
            callback.onError("Exception while calling launchExternalLink. " + e.getMessage());
        }
    }

    private void taskForReconnect(Timer timer, double delay) {
        // Runs once after delay milliseconds, with the delay truncated to an int.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Each timer runs one task, so its thread is ended here.
                timer.cancel();
                // Must be cleared before calling linearReconnect, whose guard would otherwise skip
                // and end the loop.
                waitNextAttemptForReconnect = false;
                linearReconnect();
            }
        };

        timer.schedule(task, (int)delay);
    }

    // region UserChoiceBilling callback
    private final UserChoiceBillingListener userChoiceListener = details -> {
        // Called by the library when the user picks alternative billing; it is registered only
        // when the client is built with the user choice flow.
        Log.i(TAG, "userSelectedAlternativeBilling callback received");
        String externalTransactionToken = details.getExternalTransactionToken();
        List<UserChoiceDetails.Product> products = details.getProducts();

        // Copies each product's id and type into the plugin's result type and joins the ids for
        // the log, so ids a and b are logged as "a,b".
        List<UserChoicePaymentFlowResult.Product> productList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for(UserChoiceDetails.Product product : products) {
            UserChoicePaymentFlowResult.Product productRes =
                    new UserChoicePaymentFlowResult.Product(product.getId(), product.getType());

            productList.add(productRes);

            if(sb.length() > 0) {
                sb.append(",");
            }
            sb.append(product.getId());
        }
        Log.i(TAG, "User Choice Billing token received for products: " + sb);

        // The external transaction token and the copied product list reach Unity through
        // onUserChoice.
        UserChoicePaymentFlowResult res = new UserChoicePaymentFlowResult(externalTransactionToken, productList);
        PurchaseHelper.billing.mListener.onUserChoice(res);
    };
    // endregion
}
