package com.cymeza.JavaHandler;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands results back on the thread where the Unity player handles its messages: the main looper.
 */
public final class UnityBridge {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void runOnUnityThread(Runnable runnable) {
        handler.post(runnable);
    }
}
