/*
 * Receives billing outcomes as success and failure callbacks for each step: initialization,
 * inventory load, purchase update, purchase, consume, acknowledge and connection, where a purchase
 * success comes either as a list or as one Purchase. Successes carry a response code, purchases or
 * a purchase token, and onUserChoice carries the user's alternative-billing choice.
 */
package android.vending.billing;

import com.android.billingclient.api.Purchase;
import com.cymeza.billing.data.UserChoicePaymentFlowResult;

import java.util.List;

/**
 * Receives every billing event of GooglePlayBilling. Failure arguments are ErrorComposer JSON.
 */
public interface GooglePlayBillingListener {
    void onBillingInitSuccess();

    void onBillingInitFailed(String result);

    void onInventoryLoadSuccess();

    void onInventoryLoadFailed(String result);

    void onPurchasesUpdateSuccess(int responseCode);

    void onPurchasesUpdateFailed(String result);

    void onPurchasesSuccess(List<Purchase> purchases);

    void onPurchaseSuccess(Purchase purchase);

    void onPurchaseFailed(String result);

    void onConsumeSuccess(String purchaseToken);

    void onConsumeFailed(String message);

    void onAcknowledgeSuccess(String purchaseToken);

    void onAcknowledgeFailed(String message);

    void onConnectionSuccess();

    void onConnectionFailed(String message);

    void onUserChoice(UserChoicePaymentFlowResult userChoiceResult);
}
