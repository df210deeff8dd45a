/*
 * Downloads notification images over HTTP and keeps up to five of them as JPEG files in the app's
 * private files directory. The default SharedPreferences record which URL each file holds, under
 * the same names the files use (ImageTag plus 1 to 5), so the files and the preference entries
 * have to stay in step. loadImageFromUrlOrCached is the entry point. On a cache hit it decodes the
 * stored file; otherwise it downloads the image and saves it. Saving picks a slot name, writes the
 * file and then records the URL under that name.
 */
package com.cymeza.notificationscommon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    private static final String TAG = ImageLoader.class.getSimpleName();
    private static final String ImageTag = "RichNotificationImage_";
    private static final int CacheImageMaxCount = 5;

    /**
     * useCache is unboxed, so it must not be null. A false value skips the lookup but still writes
     * the downloaded image into the cache.
     */
    public static Bitmap loadImageFromUrlOrCached(Context context, String url, Boolean useCache) {
        Bitmap image;

        if (useCache) {
            String cachedImageName = getImageNameFromCache(context, url);

            // getImageNameFromCache returns null when no slot maps to this URL, and that null
            // counts as empty here.
            if (!TextUtils.isEmpty(cachedImageName)) {
                image = loadBitmapFromCache(context, cachedImageName);
            } else {
                image = loadBitmapFromUrlAndSaveToCache(context, url);
            }
        } else {
            image = loadBitmapFromUrlAndSaveToCache(context, url);
        }

        return image;
    }

    /**
     * Returns null when the URL, the connection or the read throws. decodeStream also yields null
     * for data it cannot decode, so callers see both failures the same way. The finally block
     * closes the stream and disconnects on every path.
     */
    public static Bitmap loadBitmapFromUrl(String url) {
        Log.i(TAG, "Start loading image from URL : " + url);

        InputStream in = null;
        HttpURLConnection httpConnection = null;

        Bitmap bmp;
        try {
            URL urlConnect = new URL(url);
            httpConnection = (HttpURLConnection) urlConnect.openConnection();
            httpConnection.connect();

            in = httpConnection.getInputStream();
            bmp = BitmapFactory.decodeStream(in);

        } catch (Exception e) {
            Log.e(TAG, "loadBitmapFromUrl: cannot download image -> " + e.getMessage());
            e.printStackTrace();

            return null;
        } finally {
            close(in);
            if (httpConnection != null) {
                httpConnection.disconnect();
            }
        }

        return bmp;
    }

    private static Bitmap loadBitmapFromUrlAndSaveToCache(Context context, String url) {
        Bitmap bitmap = loadBitmapFromUrl(url);
        // saveToCache ignores a null bitmap, so a failed download writes nothing.
        saveToCache(context, url, bitmap);

        return bitmap;
    }

    private static Bitmap loadBitmapFromCache(Context context, String imageName) {
        Bitmap bitmap;

        try {
            Log.i(TAG, "Start loading image from device. ImageName " + imageName);
            // decodeFile returns null rather than throwing when the file is missing or unreadable,
            // so a slot whose file is gone yields null without a fresh download.
            bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + imageName);
        } catch (Exception e) {
            Log.e(TAG, "loadBitmapFromCache: was unable to load image from device -> " + e.getMessage());
            e.printStackTrace();
            return null;
        }

        return bitmap;
    }

    private static String getAvailableImageName(Context context, String url) {
        String imageName;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Scans the slots in order and takes the first one that is unset or already holds this
        // URL. For example, if slots 1 and 2 hold other URLs and slot 3 is unset, it returns
        // RichNotificationImage_3.
        for (int i = 1; i <= CacheImageMaxCount; i++) {
            imageName = ImageTag + i;
            String urlFromPrefs = sharedPreferences.getString(imageName, "");
            boolean isContained = (urlFromPrefs.equals("") ) || (urlFromPrefs.equals(url));
            // ("" == Key for Image_x not Set yet.)
            if (isContained) {
                return imageName;
            }
        }

        // Reached only when all five slots hold other URLs; the slot whose file is oldest is then
        // overwritten.
        return getNameForOldestImage(context);
    }

    private static String getNameForOldestImage(final Context context) {
        File[] files = context.getFilesDir().listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // The filter matches any file whose name merely contains the tag, not just the
                // five slot names.
                return pathname.getName().contains(ImageTag);
            }
        });

        // listFiles returns null when the directory cannot be listed; saveToCache then treats the
        // null name as empty and skips saving.
        if (files == null) {
            return null;
        }

        long minModified = Long.MAX_VALUE;
        String oldestImageName = null;

        // Keeps the smallest lastModified; on a tie, the file listed first wins.
        for (File file : files) {
            if (file.lastModified() < minModified) {
                oldestImageName = file.getName();
                minModified = file.lastModified();
            }
        }

        return oldestImageName;
    }

    private static void saveToCache(Context context, String imageUrl, Bitmap bitmap) {
        if (bitmap == null || context == null) {
            return;
        }
        // May be null when every slot is taken and no tagged file exists on disk.
        String imageName = getAvailableImageName(context, imageUrl);

        if (!TextUtils.isEmpty(imageName)) {
            // The file is written before the URL is recorded under the slot name.
            saveImageWithName(context, bitmap, imageName);
            saveImageName(context, imageName, imageUrl);
        }
    }

    private static void saveImageWithName(Context context, Bitmap bitmap, String imageName) {
        FileOutputStream fos = null;
        try {
            fos = context.openFileOutput(imageName, Context.MODE_PRIVATE);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Log.i(TAG, "Image [" + imageName + "] saved to cache.");
        } catch (Exception e) {
            Log.e(TAG, "saveImageWithName: was unable to save image to cache -> " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Flushes before closing; both helpers tolerate the null stream left when
            // openFileOutput throws.
            flush(fos);
            close(fos);
        }
    }

    private static void saveImageName(Context context, String imageName, String url) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(imageName, url);
        editor.apply();
    }

    private static String getImageNameFromCache(Context context, String url) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String imageSourceUrl;

        for (int i = 1; i <= CacheImageMaxCount; i++) {
            imageSourceUrl = sharedPreferences.getString(ImageTag + i, null);
            // The null default and the empty check mean unset slots never match, even for an empty
            // url.
            if (!TextUtils.isEmpty(imageSourceUrl) && imageSourceUrl.equals(url)) {
                return ImageTag + i;
            }
        }
        return null;
    }

    /**
     * Errors are only printed, so cleanup in finally blocks never throws.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();// Ignore.
            }
        }
    }

    private static void flush(Flushable flushable) {
        if (flushable != null) {
            try {
                flushable.flush();
            } catch (IOException e) {
                e.printStackTrace();// Ignore.
            }
        }
    }
}
