/*
 * Registers the CloudStorage preferences file with Android's key-value backup. pushBackup, called
 * from CloudStorage.Save after the commit, tells BackupManager that the data changed.
 */
package com.cymeza.cloud_storage;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.app.backup.SharedPreferencesBackupHelper;
import android.content.Context;
import android.util.Log;

public class UnityBackupAgent
  extends BackupAgentHelper
{
  private static final String TAG = "UnityBackupAgent";
  private static final String PREFS_BACKUP_KEY = "unity_cloud_prefs";
  
  public void onCreate()
  {
    Log.v(TAG, "onCreate");
    // Backs up the SharedPreferences file that CloudStorage writes.
    SharedPreferencesBackupHelper helper = new SharedPreferencesBackupHelper(this, CloudStorage.CLOUD_PREF_KEY);
    
    addHelper(PREFS_BACKUP_KEY, helper);
  }
  
  public static void pushBackup(Context context) {
    Log.v(TAG, "pushBackup");
    
    BackupManager bm = new BackupManager(context);
    // Only signals a change; the system runs the backup later, at a time of its own choosing,
    // through this agent.
    bm.dataChanged();
  }
}
