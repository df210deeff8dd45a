/*
 * Shared base for the result callbacks in this package: each subclass turns an outcome into a JSON
 * string and passes it through deliver to the single CallbackJsonHandler fixed at construction.
 */
package com.cymeza.billing.data;

import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.cymeza.billing.PurchaseHelper;

abstract class BaseJsonResultCallback {
    private final CallbackJsonHandler callbackHandler;

    protected BaseJsonResultCallback(CallbackJsonHandler callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    protected void deliver(String resultJson) {
        callbackHandler.onHandleResult(resultJson);
    }

    /**
     * Any exception from the two PurchaseHelper calls is caught, so the text built so far plus the
     * exception message is still returned, always starting with the original message.
     */
    protected static String enrichErrorMessage(String msg){
        StringBuilder sb = new StringBuilder();
        try {
            sb.append("Error: ").append(msg);
            sb.append("\nServicesAvailable: ").append(PurchaseHelper.isGooglePlayServicesAvailable());
            sb.append("\nServicesVersion: ").append(PurchaseHelper.getGooglePlayServicesVersion());
        } catch (Exception e) {
            sb.append("\nException while building enrichedErrorMessage: ").append(e.getMessage());
        }
        return sb.toString();
    }
}
