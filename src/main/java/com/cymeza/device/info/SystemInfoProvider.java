/*
 * Collects display density, free space on app-specific external storage and the primary CPU ABI
 * from an activity. It returns them as a JSON string with short keys, or null when the activity is
 * null or the JSON fails to build. Free space is reported as -1 when storage is unavailable or the
 * lookup throws, so a negative value means unknown.
 */
package com.cymeza.device.info;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemInfoProvider
{
  private static final String TAG = SystemInfoProvider.class.getSimpleName();
  
  public static String fetch(Activity activity) {
    if (activity == null) {
      Log.e(TAG, "fetch: activity must be not null");
      return null;
    }
    
    WindowManager wManager = activity.getWindowManager();
    float dpix = getDPIX(wManager);
    Log.d(TAG, "fetch: Xdpi is " + dpix);
    float dpiy = getDPIY(wManager);
    Log.d(TAG, "fetch: Ydpi is " + dpiy);

    long availableMemory = getDeviceFreeBytes(activity);
    Log.d(TAG, "fetch: Available Memory is " + availableMemory);
    String cpuArchitecture = getCpuArchitecture();
    Log.d(TAG, "fetch: CpuArchitecture is " + cpuArchitecture);
    
    try
    {
      // The keys are "xd" and "yd" for horizontal and vertical dpi, "am" for free storage bytes
      // and "ca" for the CPU ABI. A null ABI leaves "ca" out of the JSON.
      JSONObject json = new JSONObject();
      json.put("xd", dpix);
      json.put("yd", dpiy);
      json.put("am", availableMemory);
      json.put("ca", cpuArchitecture);
      return json.toString();
    } catch (JSONException e) {
      Log.e(TAG, "fetch: fail to create JSON object");
      e.printStackTrace();
    }
    return null;
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private static long getDeviceFreeBytes(Activity activity) {
    try {
      if (!externalStorageAvailable()) {
        Log.e(TAG, "getDeviceFreeBytes: external storage is not available");
        return -1L;
      }
      File dir = activity.getExternalFilesDir("");
      if (dir == null) {
        Log.e(TAG, "getDeviceFreeBytes: shared storage is not currently available");
        return -1L;
      }
      
      String absolutePath = dir.getAbsolutePath();
      if ((absolutePath == null) || (absolutePath.isEmpty())) {
        Log.e(TAG, "getDeviceFreeBytes: absolute path can not be null");
        return -1L;
      }
      
      return getDeviceFreeBytes(absolutePath);
    } catch (Exception e) {
      Log.e(TAG, "getDeviceFreeBytes: fail to get device free size");
    }
    return -1L;
  }
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
  private static long getDeviceFreeBytes(String path) {
    StatFs statFs = new StatFs(path);
    // Counts bytes available to this app on the file system holding the path; this is storage, not
    // RAM.
    return statFs.getAvailableBytes();
  }
  
  /**
   * getMetrics fills in the default display's metrics; xdpi is the physical pixels per inch along
   * the X axis.
   */
  private static float getDPIX(WindowManager window) {
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = window.getDefaultDisplay();
    display.getMetrics(metrics);
    return metrics.xdpi;
  }
  
  private static float getDPIY(WindowManager window) {
    DisplayMetrics metrics = new DisplayMetrics();
    Display display = window.getDefaultDisplay();
    display.getMetrics(metrics);
    return metrics.ydpi;
  }
  
  /**
   * Read-only mounts count as available, since free space is only read here, never written.
   */
  private static boolean externalStorageAvailable() {
    String state = Environment.getExternalStorageState();
    return (Environment.MEDIA_MOUNTED.equals(state)) || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private static String getCpuArchitecture()
  {
    String cpuAbi = null;
    // SUPPORTED_ABIS is ordered by preference, so the first entry (for example "arm64-v8a") is the
    // primary ABI; an empty array gives null.
    if (Build.SUPPORTED_ABIS.length > 0) {
      cpuAbi = Build.SUPPORTED_ABIS[0];
    }
    return cpuAbi;
  }
}
