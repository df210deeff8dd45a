// Stand-in for the update-notice library: it would ask its server whether a newer build exists.
// No such server is here, so every check finds the running build current and shows nothing.
package com.niceapk.nag;

import android.app.Activity;
import android.util.Log;

public final class UpdateNotice {
    public static void Start(Activity activity) {
        Log.i("UpdateNotice", "Update check for " + activity.getPackageName() + ": no newer version");
    }
}
