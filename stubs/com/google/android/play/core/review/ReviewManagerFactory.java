// Stand-in for Play's in-app review (com.google.android.play.core.review): the review flow can be
// had only where the Play Store app is installed; launching it shows the review card, which the
// stand-in logs.
package com.google.android.play.core.review;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
    private static final String PLAY_STORE = "com.android.vending";

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                try {
                    context.getPackageManager().getPackageInfo(PLAY_STORE, 0);
                    return Tasks.forResult(new ReviewInfo());
                } catch (PackageManager.NameNotFoundException e) {
                    return Tasks.forException(new IllegalStateException("The Play Store is not installed"));
                }
            }

            @Override
            public Task<Void> launchReviewFlow(android.app.Activity activity, ReviewInfo reviewInfo) {
                Log.i("ReviewManager", "In-app review shown for " + activity.getPackageName());
                return Tasks.forResult(null);
            }
        };
    }
}
