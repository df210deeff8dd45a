// Stand-in for the Unity engine's player class (not the engine): it keeps the activity that Unity
// runs in and prints, and keeps, each message that the plug-ins send to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;
    public static Context currentContext;

    /** Every message Unity received, as "object method message", in order. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        synchronized (messages) {
            messages.add(line);
        }
        System.out.println("UnitySendMessage " + line);
    }
}
