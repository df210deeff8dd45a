/*
 * Loads an image on a background thread and turns it into a notification style: a big picture with
 * the text as summary, or plain big text when no bitmap comes back.
 */
package com.cymeza.notifications.builders;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cymeza.notifications.ImageLoader;
import com.unity3d.player.UnityPlayer;

class DownloadImageTask extends AsyncTask<String, Integer, Notification.Style> {

    @Override
    protected Notification.Style doInBackground(String... input) {
        String url = input[0];
        String bigText = input[1];

        // Disk caching is requested only when a current Unity activity exists to serve as the
        // context.
        boolean cacheOnDisk = UnityPlayer.currentActivity != null;
        Bitmap bitmap = ImageLoader.loadImageFromUrlOrCached(UnityPlayer.currentActivity, url, cacheOnDisk);
        if (bitmap == null) {
            return new Notification.BigTextStyle().bigText(bigText);
        }

        return new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(bigText);
    }
}
