/*
 * Offers a static key-value store over one private SharedPreferences file, which UnityBackupAgent
 * registers for backup. Initialization must run before any other call, because every getter and
 * setter reads the stored context. Setters and DeleteKey only stage changes on a shared editor.
 * Save commits them and asks the backup service to back up, while DeleteAll commits at once.
 */
package com.cymeza.cloud_storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class CloudStorage
{
  private static final String TAG = "CloudStorage";
  static final String CLOUD_PREF_KEY = "cloud_pref_key";
  /**
   * Created on the first write and then reused, so staged changes accumulate across calls until a
   * commit.
   */
  private static SharedPreferences.Editor _editor;
  private static Context context;

  public static void Initialization(Context contextParam)
  {
    context = contextParam;
  }
  
  public static boolean IsExist(String key)
  {
    Log.v(TAG, "isExist: " + key);
    return GetPreferences().contains(key);
  }
  
  public static String GetString(String key)
  {
    Log.v(TAG, "GetString: " + key);
    // Missing keys read as an empty string, 0.0 or 0; use IsExist to tell a stored default from an
    // absent key.
    return GetPreferences().getString(key, "");
  }
  
  public static float GetFloat(String key)
  {
    Log.v(TAG, "GetFloat: " + key);
    return GetPreferences().getFloat(key, 0.0F);
  }
  
  public static int GetInt(String key)
  {
    Log.v(TAG, "GetInt: " + key);
    return GetPreferences().getInt(key, 0);
  }
  
  public static void SetString(String key, String value)
  {
    Log.v(TAG, "SetString: " + key + " value: " + value);
    GetEditor().putString(key, value);
  }
  
  public static void SetFloat(String key, float value)
  {
    Log.v(TAG, "SetFloat: " + key + " value: " + value);
    GetEditor().putFloat(key, value);
  }
  
  public static void SetInt(String key, int value)
  {
    Log.v(TAG, "SetInt: " + key + " value: " + value);
    GetEditor().putInt(key, value);
  }
  
  public static void DeleteAll()
  {
    Log.v(TAG, "DeleteAll");
    // Commits immediately, together with any changes already staged on the shared editor, but does
    // not notify the backup service as Save does.
    GetEditor().clear().commit();
  }
  
  public static void DeleteKey(String key)
  {
    Log.v(TAG, "DeleteKey: " + key);
    GetEditor().remove(key);
  }
  
  public static void Save()
  {
    Log.v(TAG, "Save");
    GetEditor().commit();
    UnityBackupAgent.pushBackup(context);
  }
  
  private static SharedPreferences GetPreferences() {
    return context.getSharedPreferences(CLOUD_PREF_KEY, Context.MODE_PRIVATE);
  }
  
  private static SharedPreferences.Editor GetEditor() {
    if (_editor == null) {
      _editor = GetPreferences().edit();
    }
    return _editor;
  }
}
