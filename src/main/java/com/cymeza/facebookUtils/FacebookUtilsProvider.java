/*
 * Shares a link through the Facebook share dialog, shown over Unity's current activity. A hashtag
 * is attached only when a non-empty one is given. The quote is passed through as it is.
 */
package com.cymeza.facebookUtils;

import android.net.Uri;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;

public final class FacebookUtilsProvider {

    public static void shareUrl(String urlToShare, String quote, String hashtag) {
        Uri uri = Uri.parse(urlToShare);

        ShareHashtag share_hashtag = null;
        if (hashtag != null && hashtag.length() != 0)
            share_hashtag = new ShareHashtag.Builder().setHashtag(hashtag).build();

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(uri)
                .setQuote(quote)
                .setShareHashtag(share_hashtag)
                .build();

        ShareDialog dialog = new ShareDialog(UnityPlayer.currentActivity);

        // AUTOMATIC mode leaves it to the SDK to choose how the dialog is presented.
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }
}
