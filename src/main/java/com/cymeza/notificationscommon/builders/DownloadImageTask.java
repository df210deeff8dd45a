/*
 * Loads an image off the calling thread and turns it into a notification style: a big picture with
 * the text as its summary when a bitmap comes back, otherwise a big-text style. Caching is
 * requested only while UnityPlayer.currentActivity is set.
 */
package com.cymeza.notificationscommon.builders;

import android.app.Notification;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cymeza.notificationscommon.ImageLoader;
import com.unity3d.player.UnityPlayer;

class DownloadImageTask extends AsyncTask<String, Integer, Notification.Style> {

    @Override
    protected Notification.Style doInBackground(String... params) {
        boolean useCache = false;
        String url = params[0];
        String text = params[1];
        if (UnityPlayer.currentActivity != null) {
            useCache = true;
        }

        Bitmap image = ImageLoader.loadImageFromUrlOrCached(UnityPlayer.currentActivity, url, useCache);
        if (image == null) {
            return new Notification.BigTextStyle().bigText(text);
        }
        return new Notification.BigPictureStyle().bigPicture(image).setSummaryText(text);
    }
}
