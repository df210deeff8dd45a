/*
 * Checks three device info providers, each returning a JSON string with short keys.
 * CommonInfoProvider builds the device name from the build maker, model and product,
 * SystemInfoProvider reports density, the am entry and the first ABI, and both return null without
 * a context. AdvertisementInfoProvider reports the android_id setting and a nonempty ua, and
 * fetchAdvertisingId answers through a callback, the first time after background work and later
 * from a cache.
 */
package com.cymeza.device.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void commonInfoNamesTheDeviceWithoutRepeatingTheMaker() throws Exception {
        // The model already begins with the maker, so fn is the model alone; mp adds the product
        // in parentheses and al is the SDK level.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        ShadowBuild.setProduct("x1eea");

        JSONObject info = new JSONObject(CommonInfoProvider.fetch(activity));

        assertEquals("Acme X1", info.getString("fn"));
        assertEquals("Acme X1 (x1eea)", info.getString("mp"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.getString("al"));

        // A model without the maker gets it in front, giving the same name.
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", new JSONObject(CommonInfoProvider.fetch(activity)).getString("fn"));
        assertNull(CommonInfoProvider.fetch(null));
    }

    @Test
    public void systemInfoGivesDensityStorageAndArchitecture() throws Exception {
        JSONObject info = new JSONObject(SystemInfoProvider.fetch(activity));

        // Density on both axes is positive, the am key is present and ca is the first supported
        // ABI.
        assertTrue(info.getDouble("xd") > 0);
        assertTrue(info.getDouble("yd") > 0);
        assertTrue(info.has("am"));
        assertEquals(Build.SUPPORTED_ABIS[0], info.getString("ca"));
        assertNull(SystemInfoProvider.fetch(null));
    }

    @Test
    public void advertisementInfoAndTheAdvertisingIdOnceFetchedThenCached() throws Exception {
        // The provider is given the activity through UnityPlayer.currentActivity, and the cached
        // id is cleared so the first fetch does the background work.
        UnityPlayer.currentActivity = activity;
        Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1b2c3");
        ReflectionHelpers.setStaticField(AdvertisementInfoProvider.class, "_advertisingId", null);

        JSONObject info = new JSONObject(AdvertisementInfoProvider.fetch());
        // an echoes the android_id setting.
        assertEquals("a1b2c3", info.getString("an"));
        assertFalse(info.getString("ua").isEmpty());

        List<String> ids = new ArrayList<>();
        AdvertisementInfoProvider.fetchAdvertisingId(ids::add);
        // The first answer is not synchronous, so the loop waits up to about five seconds, idling
        // the main looper so a posted answer is delivered.
        for (int i = 0; i < 250 && ids.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ids.size());
        assertFalse(ids.get(0).isEmpty());

        // The second fetch finds the cached id and calls back before returning, with the same
        // value.
        AdvertisementInfoProvider.fetchAdvertisingId(ids::add);
        assertEquals("the cached id comes at once", 2, ids.size());
        assertEquals(ids.get(0), ids.get(1));
    }
}
