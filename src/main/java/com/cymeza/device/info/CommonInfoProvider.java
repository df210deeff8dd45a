/*
 * Reads device and OS facts from Build and the default Locale and packs them into one JSON string
 * with short keys. fetch returns null when the context is null or the JSON cannot be built. The
 * values collected in fetch come from static sources, so the context is only checked there, never
 * read.
 */
package com.cymeza.device.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class CommonInfoProvider
{
  private static final String TAG = CommonInfoProvider.class.getSimpleName();
  
  public static String fetch(Context context) {
    if (context == null) {
      Log.e(TAG, "fetch: context must be not null");
      return null;
    }
    
    String modelAndProduct = getModelAndProduct();
    Log.d(TAG, "fetch: ModelAndProduct is " + modelAndProduct);
    String apiLevel = getApiLevel();
    Log.d(TAG, "fetch: ApiLevel is " + apiLevel);
    String locale = getLocale();
    Log.d(TAG, "fetch: Locale is " + locale);
    String osVersion = getOsVersion();
    Log.d(TAG, "fetch: OSVersion is " + osVersion);
    String deviceCodeName = getDeviceCodeName();
    Log.d(TAG, "fetch: Device code name is " + deviceCodeName);
    String friendlyName = getModelFriendlyName();
    Log.d(TAG, "fetch: FriendlyName is " + friendlyName);
    String buildVersion = getIncrementalVersion();
    Log.d(TAG, "fetch: BuildVersion is " + buildVersion);
    
    try
    {
      // The keys are "fn" for the friendly name, "cn" for the device code name, "l" for the
      // locale, "osv" for the OS release, "bv" for the incremental build, "al" for the API level
      // and "mp" for the model and product.
      JSONObject json = new JSONObject();
      json.put("fn", friendlyName);
      json.put("cn", deviceCodeName);
      json.put("l", locale);
      json.put("osv", osVersion);
      json.put("bv", buildVersion);
      json.put("al", apiLevel);
      json.put("mp", modelAndProduct);
      return json.toString();
    } catch (JSONException e) {
      Log.e(TAG, "fetch: fail to create JSON object");
      e.printStackTrace();
    }
    return null;
  }
  
  /**
   * Avoids repeating the brand with a case-sensitive prefix check. Manufacturer "Maker" with model
   * "Phone 5" gives "Maker Phone 5", while model "Maker Phone 5" is returned unchanged.
   */
  private static String getModelFriendlyName()
  {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return model;
    }
    return manufacturer + " " + model;
  }
  
  private static String getDeviceCodeName()
  {
    return Build.DEVICE;
  }
  
  private static String getApiLevel() {
    return Integer.toString(Build.VERSION.SDK_INT);
  }
  
  private static String getLocale() {
    // Uses the Locale.toString form of language and country joined by an underscore, for example
    // "en_US".
    return Locale.getDefault().toString();
  }
  
  private static String getOsVersion() {
    return Build.VERSION.RELEASE;
  }
  
  private static String getIncrementalVersion() {
    return Build.VERSION.INCREMENTAL;
  }
  
  /**
   * Falls back to "??" when the package info cannot be read.
   */
  private static String getVersionCode(Context context) {
    String code;
    try {
      String packageName = context.getPackageName();
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(packageName, 0);
      code = Integer.toString(info.versionCode);
    } catch (Exception e) {
      code = "??";
    }
    return code;
  }
  
  /**
   * For example, model "Phone 5" and product "phone5_eu" give "Phone 5 (phone5_eu)".
   */
  private static String getModelAndProduct() {
    return Build.MODEL + " (" + Build.PRODUCT + ")";
  }
}
