// Stand-in for Play's age signals API (com.google.android.play.agesignals), which is not served:
// the Play Store of this device lets the app see age signals (status 1) and knows no age for its
// user, so every field of the result is empty.
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AgeSignalsManagerFactory {
    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager() {
            @Override
            public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
                return Tasks.forResult(AgeSignalsAccessResult.builder().setAgeSignalsStatus(1).build());
            }

            @Override
            public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
                return Tasks.forResult(AgeSignalsResult.builder().build());
            }
        };
    }
}
