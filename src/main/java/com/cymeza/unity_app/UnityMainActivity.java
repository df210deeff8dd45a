/*
 * Hosts the Unity player and adds hooks around its lifecycle. On creation it starts the update
 * check and routes any launch deep link. On each resume it notifies an optional AmazonApi class
 * and PurchaseHelper. Activity results are first offered to an optional GooglePlayGamesService.
 * These optional classes are looked up by name through reflection, so the activity still runs when
 * they are absent, and each lookup or call failure is only logged. The other lifecycle callbacks
 * only log and delegate to UnityPlayerActivity.
 */
package com.cymeza.unity_app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.niceapk.nag.UpdateNotice;
import com.cymeza.billing.PurchaseHelper;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Custom Unity activity.
 * Overrides lifecycle callbacks to handle additional events.
 */
public class UnityMainActivity extends UnityPlayerActivity {

    private static final String TAG = UnityMainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // super.onCreate runs first, so the base Unity activity finishes its own setup before the
        // update check and deep link handling start.
        super.onCreate(savedInstanceState);

        //This line adds the check for the app updates.
        UpdateNotice.Start(this);

        // getIntent() gives the launching intent here; links that arrive while the activity
        // already exists come through onNewIntent instead.
        handleDeepLink(getIntent());
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        // Both hooks run before super.onResume, so they always happen before the base Unity
        // activity resumes.
        invokeAmazonOnResume();
        // Request purchases on resume
        requestPurchasesOnResume();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        // Uses the intent passed in rather than getIntent(), which still returns the launch intent
        // because setIntent is never called.
        handleDeepLink(intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Passes the activity result to the Google Play Games service first;
     * falls back to the default handling if the service did not consume it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: requestCode: " + requestCode + " resultCode:" + resultCode + " Intent:" + data);
        // A true result means GooglePlayGamesService consumed the result, so the base handling is
        // skipped. A missing class or failed reflection yields false and falls through to super.
        if (processPlayServiceRequest(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Cached reflected method, resolved on the first activity result and reused after that. It
     * stays null when the lookup fails, so the lookup is retried on every later call.
     */
    private Method _playGamesProcess;
    /**
     * Forwards the activity result to GooglePlayGamesService via reflection, if that class is present.
     * Returns true if the service handled the result.
     */
    private boolean processPlayServiceRequest(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        try {
            if (_playGamesProcess == null) {
                _playGamesProcess = Class.forName("com.cymeza.googleplaygamesservice.GooglePlayGamesService")
                                           .getMethod("processActivityResult", int.class, int.class, Intent.class);
            }

            // The receiver is null because processActivityResult is called as a static method, and
            // its boxed return value is unboxed to boolean.
            result = (boolean) _playGamesProcess.invoke(null, requestCode, resultCode, data);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "processPlayServiceRequest: can't find GooglePlayGamesService class");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "processPlayServiceRequest: can't find GooglePlayGamesService.processActivityResult method");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "processPlayServiceRequest: can't invoke GooglePlayGamesService.processActivityResult method");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "processPlayServiceRequest: can't invoke GooglePlayGamesService.processActivityResult method");
            e.printStackTrace();
        }
        return result;
    }

    // Calls AmazonApi.onResume via reflection, if that class is present.
    private void invokeAmazonOnResume() {
        try {
            // Unlike the play games method, this lookup is not cached and is repeated on every
            // resume.
            Class amazonApiClass = Class.forName("com.cymeza.amazon.AmazonApi");
            Method amazonOnResumeMethod = amazonApiClass.getMethod("onResume");
            // Calls the static no-argument onResume, and its return value is ignored.
            amazonOnResumeMethod.invoke(null);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "invokeAmazonOnResume: can't find AmazonHelper class");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "invokeAmazonOnResume: can't invoke AmazonHelper.OnResume method");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "invokeAmazonOnResume: can't invoke AmazonHelper.OnResume method");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "invokeAmazonOnResume: can't invoke AmazonHelper.OnResume method");
            e.printStackTrace();
        }
    }

    // Passes the intent's deep link, if any, to DeeplinksHandler via reflection.
    private void handleDeepLink(Intent intent) {
        Uri data = intent.getData();
        // Intents without a data URI, such as a normal launcher start, are logged and skipped.
        if (data == null) {
            Log.d(TAG, "handleDeepLink: non deeplink handled");
            return;
        }
        Log.d(TAG, "handleDeepLink: handle deeplink. Link data: " + data.toString());

        try {
            Class deeplinksHandler = Class.forName("com.cymeza.deeplinkshandler.DeeplinksHandler");
            Method handleDeeplinkMethod = deeplinksHandler.getMethod("handleDeeplink", Uri.class);
            // Passes the URI to the static handleDeeplink(Uri). Failures are only logged, so a
            // link that is not handled is dropped silently apart from the log.
            handleDeeplinkMethod.invoke(null, data);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "handleDeepLink: can't find DeeplinksHandler class");
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "handleDeepLink: can't find DeeplinksHandler.handleDeeplink method");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "handleDeepLink: can't invoke DeeplinksHandler.handleDeeplink method");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "handleDeepLink: can't invoke  DeeplinksHandler.handleDeeplink method");
            e.printStackTrace();
        }
    }

    private void requestPurchasesOnResume() {
        Log.d(TAG, "Try request purchases on resume");
        // PurchaseHelper is called directly, not through reflection, so this class always needs it
        // to compile.
        PurchaseHelper.OnResume();
    }
}
