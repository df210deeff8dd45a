/*
 * Flattens a Play Billing ProductDetails into a single JSON string. The constructor copies the
 * identity fields, then fills the price from the one-time offer for in-app products. For
 * subscriptions it picks one offer and takes its infinitely recurring phase as the price and its
 * finitely recurring phase as the discount. getJson later writes these fields along with the
 * wrapped details' toString.
 */
package com.cymeza.billing.data;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProductDetailsShort {
    private final ProductDetails details;
    private final String productId;
    private final String productType;
    private final String title;

    private String price;
    /**
     * Price in micro-units, stored as text; for example, a price of 1.99 is stored as 1990000.
     */
    private String amountInMicros;
    private String currency;

    private String discountPrice;
    private String discountAmountInMicros;
    private String discountCurrency;

    private final String description;
    /**
     * sub_data and sub_count stay null and 0 for in-app products and for subscriptions without
     * offers.
     */
    private String sub_data;
    private int sub_count;


    public ProductDetailsShort(ProductDetails details) {
        productId = details.getProductId();
        productType = details.getProductType();
        title = details.getTitle();
        description = details.getDescription();

        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = details.getOneTimePurchaseOfferDetails();
        List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = details.getSubscriptionOfferDetails();

        // Any other case, such as an in-app product with no one-time offer or a subscription with
        // no offers, leaves every price and discount field null.
        if (details.getProductType().equals(BillingClient.ProductType.INAPP) && oneTimePurchaseOfferDetails != null) {
            price = oneTimePurchaseOfferDetails.getFormattedPrice();
            amountInMicros = String.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros());
            currency = oneTimePurchaseOfferDetails.getPriceCurrencyCode();
        } else if (details.getProductType().equals(BillingClient.ProductType.SUBS) && subscriptionOfferDetailsList != null && !subscriptionOfferDetailsList.isEmpty()) {

            ProductDetails.SubscriptionOfferDetails priorityOffer = targetSubscriptionDetails(subscriptionOfferDetailsList);

            sub_count = subscriptionOfferDetailsList.size();
            sub_data = priorityOffer.toString();

            // If the chosen offer has no infinitely recurring phase, the regular price stays null;
            // likewise, the discount fields stay null when there is no finitely recurring phase.
            ProductDetails.PricingPhase priorityPhase = getPhase(priorityOffer, ProductDetails.RecurrenceMode.INFINITE_RECURRING);
            if (priorityPhase != null) this.setPrice(priorityPhase);

            ProductDetails.PricingPhase discountPhase = getPhase(priorityOffer, ProductDetails.RecurrenceMode.FINITE_RECURRING);
            if (discountPhase != null) this.setDiscount(discountPhase);
        }


        this.details = details;
    }

    /**
     * Returns the first offer with more than one pricing phase. For offers A (one phase), B (two
     * phases) and C (two phases) it returns B, and if no offer has multiple phases it returns A.
     * The caller only passes a non-empty list.
     */
    private ProductDetails.SubscriptionOfferDetails targetSubscriptionDetails(List<ProductDetails.SubscriptionOfferDetails> offers) {

        if (offers.size() == 1) {
            return offers.get(0);
        }

        ProductDetails.SubscriptionOfferDetails firstWithDiscount = null;
        for (ProductDetails.SubscriptionOfferDetails offer : offers) {
            if (offer.getPricingPhases().getPricingPhaseList().size() > 1) {
                firstWithDiscount = offer;
                break;
            }
        }

        return firstWithDiscount == null ? offers.get(0) : firstWithDiscount;
    }

    /**
     * Returns the first phase whose recurrence mode matches, so later phases with the same mode
     * are ignored; a null offer or no match gives null.
     */
    private ProductDetails.PricingPhase getPhase(ProductDetails.SubscriptionOfferDetails offer, int phaseMode) {
        if (offer == null) return null;
        for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
            if (phase.getRecurrenceMode() == phaseMode) return phase;
        }
        return null;
    }


    private void setPrice(ProductDetails.PricingPhase phase) {
        price = phase.getFormattedPrice();
        amountInMicros = String.valueOf(phase.getPriceAmountMicros());
        currency = phase.getPriceCurrencyCode();
    }

    private void setDiscount(ProductDetails.PricingPhase phase) {
        discountPrice = phase.getFormattedPrice();
        discountAmountInMicros = String.valueOf(phase.getPriceAmountMicros());
        discountCurrency = phase.getPriceCurrencyCode();
    }

    /**
     * org.json's put drops a key when its value is null, so unset price or discount fields are
     * absent from the output rather than written as null.
     */
    public String getJson() throws JSONException {
        JSONObject product = new JSONObject();
        product.put("productId",productId);
        product.put("title",title);
        product.put("type", productType);
        product.put("price", price);
        product.put("price_amount_micros", amountInMicros);
        product.put("price_currency_code", currency);
        product.put("description", description);
        product.put("sub_data", sub_data);
        product.put("sub_count", sub_count);
        product.put("details_str", details.toString());

        product.put("discountPrice", discountPrice);
        product.put("discountCurrency", discountCurrency);
        product.put("discountAmount", discountAmountInMicros);

        return product.toString();
    }

}
