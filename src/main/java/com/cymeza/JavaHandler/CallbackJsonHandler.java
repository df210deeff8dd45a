package com.cymeza.JavaHandler;

/**
 * Implemented by Unity (an AndroidJavaProxy) and handed into the plug-ins, which report their
 * results to it as JSON.
 */
public interface CallbackJsonHandler {
    void onHandleResult(String json);
}
