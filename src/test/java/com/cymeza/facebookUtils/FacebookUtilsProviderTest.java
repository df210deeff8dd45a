/*
 * Checks that shareUrl starts an activity from UnityPlayer.currentActivity whose intent carries
 * the link as EXTRA_TEXT and the quote and hashtag as named extras, leaving out the hashtag when
 * it is empty.
 */
package com.cymeza.facebookUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookUtilsProviderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theShareDialogGetsTheLinkQuoteAndHashtag() {
        // shareUrl starts its intent from UnityPlayer.currentActivity, so the test activity is set
        // there first.
        UnityPlayer.currentActivity = activity;
        FacebookUtilsProvider.shareUrl("https://example.invalid/raid", "Join my clan", "#raid");

        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://example.invalid/raid", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join my clan", shared.getStringExtra("quote"));
        assertEquals("#raid", shared.getStringExtra("hashtag"));

        // An empty hashtag is left out of the intent rather than sent as an empty extra.
        FacebookUtilsProvider.shareUrl("https://example.invalid/raid", "Join my clan", "");
        assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("hashtag"));
    }
}
