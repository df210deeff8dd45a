/*
 * Checks that ClipboardApi.CopyLink puts its text on the clipboard of the given activity and shows
 * a toast with the given text only when that text is not empty.
 */
package com.cymeza.clipboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardApiTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; with no clip set this throws a
        // NullPointerException.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void copiesTheLinkAndShowsTheToast() {
        ClipboardApi.CopyLink("https://example.invalid/invite/ABC", "Link copied", activity);

        assertEquals("https://example.invalid/invite/ABC", clipboardText());
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyToastTextCopiesWithoutAToast() {
        // An empty toast text still copies, and no toast is shown at all.
        ClipboardApi.CopyLink("CODE-1", "", activity);

        assertEquals("CODE-1", clipboardText());
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
