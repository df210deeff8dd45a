/*
 * Fetches bitmaps over HTTP and keeps up to five as JPEG files in the app's private files
 * directory. Each file's source URL is recorded in default SharedPreferences under a key equal to
 * the file name. A lookup scans those entries and decodes the matching file. A miss downloads the
 * image, then fills an unused or same-URL slot, or else overwrites the cache file modified longest
 * ago.
 */
package com.cymeza.notifications;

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
    // region ------------------------ CONSTANTS ----------------------
    private static final String TAG = ImageLoader.class.getSimpleName();

    /**
     * Prefix of both cache file names and their preference keys, numbered 1 to CacheImageMaxCount.
     */
    private static final String ImageTag = "RichNotificationImage_";
    private static final int CacheImageMaxCount = 5;

    // endregion

    // region ------------------------ PUBLIC METHODS ----------------------

    public static Bitmap loadImageFromUrlOrCached(Context context, String url, Boolean cacheImage){
        Bitmap image;
        // Even when cacheImage is false the download is still written to a slot; the flag only
        // decides whether an existing cached copy is read first.
        if (cacheImage){
            String imageName = getImageNameFromCache(context, url);
            if (!TextUtils.isEmpty(imageName)){
                // Whatever the file decodes to is returned, including null, with no download
                // attempted.
                image = loadBitmapFromCache(context, imageName);
            } else {
                image = loadBitmapFromUrlAndSaveToCache(context,url);
            }
        } else {
            image = loadBitmapFromUrlAndSaveToCache(context,url);
        }
        return image;
    }
    /**
     * Opens the URL and decodes the response body as a bitmap, returning null if any step throws
     * or the data cannot be decoded; the stream and connection are released in every case.
     */
    public static Bitmap loadBitmapFromUrl(String url){
        Bitmap bmp = null;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {

            Log.i(TAG,"Start loading image from URL : "+url);
            URL imageURL = new URL(url);
            connection = (HttpURLConnection) imageURL.openConnection();
            connection.connect();

            inputStream = connection.getInputStream();
            bmp = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ex) {
            Log.e(TAG, "loadBitmapFromUrl: cannot download image -> "+ex.getMessage());
            ex.printStackTrace();
        } finally {
            close(inputStream);
            if(connection != null) {
                connection.disconnect();
            }
        }

        return bmp;
    }

    // endregion PUBLIC METHODS

    // region ------------------------ CACHE PRIVATE METHODS ----------------

    private static Bitmap loadBitmapFromUrlAndSaveToCache(Context context,String url){
        // saveToCache ignores a null bitmap, so a failed download leaves the cache unchanged.
        Bitmap image = loadBitmapFromUrl(url);
        saveToCache(context, url, image);
        return image;
    }

    private static Bitmap loadBitmapFromCache(Context context, String imageName){
        Bitmap image = null;
        try {
            Log.i(TAG,"Start loading image from device. ImageName "+imageName);
            File file = new File(context.getFilesDir()+"/"+imageName);
            image = BitmapFactory.decodeFile(file.toString());
        } catch (Exception e) {
            Log.e(TAG, "loadBitmapFromCache: was unable to load image from device -> "+e.getMessage());
            e.printStackTrace();
        }
        return image;
    }
    /**
     * Picks the cache key to write for url; for example, with slots 1 to 3 holding URLs A, B and
     * C, saving B returns slot 2 and saving D returns slot 4, and only when all five hold other
     * URLs does it evict by age.
     */
    private static String getAvailableImageName(Context context, String url){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int i=1; i<=CacheImageMaxCount; i++){
            String imageName = ImageTag + i;
            String imageUrl = prefs.getString(imageName, "");
            // An empty stored URL marks a never-used slot, and a matching URL reuses its own slot,
            // so one URL never occupies two.
            if (Boolean.valueOf(imageUrl.equals("") || imageUrl.equals(url))){
                return imageName;
            }
        }
        return getNameForOldestImage(context);
    }

    /**
     * Scans every file whose name contains the prefix and returns the one with the smallest
     * modification time, where strict less-than makes ties keep the first listed; returns null
     * when the listing fails or finds no such file.
     */
    private static String getNameForOldestImage(Context context){
        File[] listOfFile = context.getFilesDir().listFiles(new FileFilter() {
            public boolean accept(File file) {
                return file.getName().contains(ImageTag);
            }
        });
        if (listOfFile == null){
            return null;
        }

        String fileName = null;
        long minTime = Long.MAX_VALUE;
        for (File file : listOfFile){
            if (file.lastModified() < minTime){
                fileName = file.getName();
                minTime = file.lastModified();
            }
        }
        return fileName;
    }
    private static void saveToCache(Context context, String url, Bitmap image){
        if (image==null) {
            return;
        }
        if (context==null) {
            return;
        }
        String imageName = getAvailableImageName(context,url);
        if (TextUtils.isEmpty(imageName)){
            return;
        }
        saveImageWithName(context, image, imageName);
        // getImageNameFromCache searches only these preference entries, so this step is what makes
        // the new file findable; it also replaces any URL the evicted slot held.
        saveImageName(context, imageName, url);
    }

    private static void saveImageWithName(Context context, Bitmap image, String imageName){
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(imageName, Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            Log.i(TAG, "Image ["+imageName+"] saved to cache.");
        } catch (Exception e) {
            Log.e(TAG, "saveImageWithName: was unable to save image to cache -> "+e.getMessage());
            e.printStackTrace();
        } finally {
            flush(fileOutputStream);
            close(fileOutputStream);
        }
    }

    private static void saveImageName(Context context, String imageName, String imageUrl){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(imageName, imageUrl);
        editor.apply();
    }

    /**
     * Returns the first slot key whose stored URL equals imageUrl, or null, skipping unset or
     * empty entries; it does not check that the file still exists.
     */
    private static String getImageNameFromCache(Context context, String imageUrl){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        for (int i=1; i<=CacheImageMaxCount; i++){
            String imageSourceUrl = prefs.getString(ImageTag+i, null);
            if (TextUtils.isEmpty(imageSourceUrl)){
                continue;
            }
            if (imageSourceUrl.equals(imageUrl)){
                return ImageTag+i;
            }
        }
        return null;
    }

    // endregion CACHE PRIVATE METHODS

    // region ----------------------- HELPER METHODS -----------------------

    private static void close(Closeable closeable){
        // Null-tolerant close that logs and swallows IOException, so cleanup in finally blocks
        // cannot throw.
        if (closeable==null){
            return;
        }
        try {
            closeable.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    private static void flush(Flushable flushable){
        if (flushable==null){
            return;
        }
        try {
            flushable.flush();
        } catch (IOException e){
            e.printStackTrace();
        }
    }


    // endregion
}
