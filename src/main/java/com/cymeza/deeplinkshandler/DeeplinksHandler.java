/*
 * Keeps the latest deep link URI as a string in a static field, so it can be read later and
 * cleared after use. Before any link is saved, getDeeplink returns null; after cleanDeeplink, it
 * returns an empty string.
 */
package com.cymeza.deeplinkshandler;

import android.net.Uri;
import android.util.Log;

public final class DeeplinksHandler
{
  private static final String EMPTY_STRING = "";
  private static final String TAG = DeeplinksHandler.class.getSimpleName();

  private static String DeepLink;
  
  public static void handleDeeplink(Uri deeplink) {
    DeepLink = deeplink.toString();
    Log.d(TAG, "Saved deeplink: " + DeepLink);
  }
  
  public static String getDeeplink() {
    Log.d(TAG, "Requested deeplink: " + DeepLink);
    return DeepLink;
  }
  
  public static void cleanDeeplink() {
    Log.d(TAG, "Deeplink cleaned");
    DeepLink = EMPTY_STRING;
  }
}
