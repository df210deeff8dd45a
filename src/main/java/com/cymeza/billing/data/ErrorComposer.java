/*
 * Builds error payloads as JSON strings with short keys, and each overload adds more context: from
 * just code and message up to the restoration flag, Play services status, a secondary response
 * code and the raw purchase JSON. A JSONException is printed and the partly filled object is still
 * returned.
 */
package com.cymeza.billing.data;

import com.android.billingclient.api.Purchase;
import com.cymeza.billing.PurchaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorComposer {

    public static String Compose(int errorCode, String errorMsg) {
        JSONObject error = new JSONObject();
        try {
            error.put("c", errorCode);
            error.put("m", errorMsg);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return error.toString();
    }
    /**
     * Adds s for the restoration flag, plus gs and gsv from PurchaseHelper, on top of the
     * two-argument keys.
     */
    public static String Compose(int errorCode, String errorMsg, boolean isRestoration) {
        JSONObject error = new JSONObject();
        try {
            error.put("c", errorCode);
            error.put("m", errorMsg);
            error.put("s", isRestoration);
            error.put("gs", PurchaseHelper.isGooglePlayServicesAvailable());
            error.put("gsv", PurchaseHelper.getGooglePlayServicesVersion());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return error.toString();
    }

    public static String Compose(int errorCode, String errorMsg, Purchase purchase, boolean isRestoration) {
        // Delegates with responseCode 0, so sc is always present even when no response code is
        // known.
        return Compose(errorCode,0,errorMsg,purchase,isRestoration);
    }

    public static String Compose(int errorCode, int responseCode, String errorMsg, Purchase purchase, boolean isRestoration) {
        //error model
        JSONObject error = new JSONObject();
        try {
            error.put("c", errorCode);
            error.put("sc", responseCode);
            error.put("m", errorMsg);
            error.put("s", isRestoration);
            error.put("gs", PurchaseHelper.isGooglePlayServicesAvailable());
            error.put("gsv", PurchaseHelper.getGooglePlayServicesVersion());
            if (purchase != null) {
                // Stored as the purchase's original JSON string rather than as a nested object;
                // the p key is left out when no purchase is given.
                error.put("p", purchase.getOriginalJson());
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return error.toString();
    }
}
