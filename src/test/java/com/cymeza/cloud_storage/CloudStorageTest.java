/*
 * Checks CloudStorage, whose Set and Delete calls wait in an editor until Save writes them and
 * marks the data changed for Android backup. Reads go straight to stored values and give empty or
 * zero defaults for missing keys. The second test checks that the backup agent named in the
 * manifest backs up the preference group under CloudStorage.CLOUD_PREF_KEY.
 */
package com.cymeza.cloud_storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.backup.BackupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void valuesAreStoredOnSaveAndMarkedForBackup() {
        // The editor lives in a static field, so it is cleared before Initialization to keep one
        // from an earlier run out of this test.
        ReflectionHelpers.setStaticField(CloudStorage.class, "_editor", null);
        CloudStorage.Initialization(app);

        CloudStorage.SetString("name", "Arbiter");
        CloudStorage.SetFloat("volume", 0.5f);
        CloudStorage.SetInt("level", 12);
        assertFalse("nothing is stored before Save", CloudStorage.IsExist("name"));

        // Save stores all three values and tells BackupManager the data changed.
        CloudStorage.Save();
        assertEquals("Arbiter", CloudStorage.GetString("name"));
        assertEquals(0.5f, CloudStorage.GetFloat("volume"), 0f);
        assertEquals(12, CloudStorage.GetInt("level"));
        assertTrue(shadowOf(new BackupManager(app)).isDataChanged());

        // Deleting also waits for Save; after it, a missing string reads as empty.
        CloudStorage.DeleteKey("name");
        CloudStorage.Save();
        assertFalse(CloudStorage.IsExist("name"));
        assertEquals("", CloudStorage.GetString("name"));

        // DeleteAll takes effect without Save, and a missing int reads as 0.
        CloudStorage.DeleteAll();
        assertFalse(CloudStorage.IsExist("level"));
        assertEquals(0, CloudStorage.GetInt("level"));
    }

    @Test
    public void theManifestsBackupAgentBacksUpTheStoragePreferences() {
        // The manifest names UnityBackupAgent as the application's backup agent.
        assertEquals(UnityBackupAgent.class.getName(), app.getApplicationInfo().backupAgentName);

        UnityBackupAgent agent = Robolectric.setupBackupAgent(UnityBackupAgent.class);

        // The dispatcher and its helper map are private framework fields read by reflection; the
        // helper under unity_cloud_prefs must list only the CLOUD_PREF_KEY preference group.
        Object dispatcher = ReflectionHelpers.getField(agent, "mDispatcher");
        Map<String, Object> helpers = ReflectionHelpers.getField(dispatcher, "mHelpers");
        assertArrayEquals(new String[]{CloudStorage.CLOUD_PREF_KEY},
                ReflectionHelpers.getField(helpers.get("unity_cloud_prefs"), "mPrefGroups"));
    }
}
