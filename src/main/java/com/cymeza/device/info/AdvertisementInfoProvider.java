/*
 * Gathers device identifiers for a Unity activity. fetchAdvertisingId looks up the advertising id
 * off the main thread and delivers it to a callback on the UI thread. fetch returns the user
 * agent, Android id and installer package as compact JSON. The advertising id is cached in a
 * volatile static field once a lookup completes, and both methods read
 * UnityPlayer.currentActivity.
 */
package com.cymeza.device.info;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.cymeza.JavaHandler.CallbackJsonHandler;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdvertisementInfoProvider
{
  private static final String TAG = AdvertisementInfoProvider.class.getSimpleName();
  private static volatile String _advertisingId;
  
  public static void fetchAdvertisingId(final CallbackJsonHandler handler) {
    // A cached value is handed back synchronously on the caller's thread, unlike the threaded path
    // below.
    if (_advertisingId != null) {
      handler.onHandleResult(_advertisingId);
      
      return;
    }
    
    // getAdvertisingIdInfo blocks and may not be called on the main thread, so each uncached call
    // starts its own thread.
    new Thread(new Runnable() {
      public void run() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        
        // The id is cached as "" after a failure or with tracking limited, so later calls return
        // "" without retrying. A call made while the lookup runs starts its own lookup.
        String advertisingId = "";
        try
        {
          AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
          if (!adInfo.isLimitAdTrackingEnabled()) {
            advertisingId = adInfo.getId();
          } else {
            Log.d(TAG, "tracking is limited");
          }
        } catch (IOException e) {
          e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
          e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
          e.printStackTrace();
        }
        _advertisingId = advertisingId;
        
        Log.d(TAG, "AdvertisingId is: " + _advertisingId);
        

        // Posts the callback to the UI thread, so the handler runs there whichever thread finished
        // the lookup.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
          public void run() {
            handler.onHandleResult(_advertisingId);
          }
          
        });
      }
    }).start();
  }
  
  public static String fetch()
  {
    Context context = UnityPlayer.currentActivity.getApplicationContext();
    
    if (context == null) {
      Log.e(TAG, "fetch: context must be not null");
      return null;
    }
    
    String userAgent = getUserAgent(context);
    Log.d(TAG, "fetch: UserAgent is " + userAgent);
    String androidId = getAndroidId(context);
    Log.d(TAG, "fetch: AndroidId is " + androidId);
    String installerPackageName = getInstallerPackageName(context);
    Log.d(TAG, "fetch: InstallerPackageName is " + installerPackageName);
    
    try
    {
      // The keys are "ua" for the user agent, "an" for the Android id and "ip" for the installer
      // package name. A null value, such as an unknown installer, leaves its key out, because
      // JSONObject.put removes a key when given null.
      JSONObject json = new JSONObject();
      json.put("ua", userAgent);
      json.put("an", androidId);
      json.put("ip", installerPackageName);
      return json.toString();
    } catch (JSONException e) {
      Log.e(TAG, "fetch: fail to create JSON object");
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Tries the WebView default user agent first, then falls back to the http.agent system property
   * if that throws or returns empty; the result can still be null or empty.
   */
  private static String getUserAgent(Context context)
  {
    String userAgent = "";
    try {
      userAgent = WebSettings.getDefaultUserAgent(context);
    } catch (Exception e) {
      Log.e(TAG, "Error during catch userAgent. Exception info " + e.getMessage());
    }
    
    if ((userAgent == null) || (userAgent.isEmpty())) {
      try {
        userAgent = System.getProperty("http.agent");
      } catch (Exception e) {
        Log.e(TAG, "Error during catch userAgent. Exception info " + e.getMessage());
      }
    }
    
    return userAgent;
  }
  
  private static String getAndroidId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }
  
  /**
   * Returns the package name of the installing store, or null when the installer is unknown.
   */
  private static String getInstallerPackageName(Context context) {
    return context.getPackageManager().getInstallerPackageName(context.getPackageName());
  }
}
