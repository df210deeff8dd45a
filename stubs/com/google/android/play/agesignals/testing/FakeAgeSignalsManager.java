// Part of the stand-in for Play's age signals API: the fake manager that the API ships for
// testing; it answers with whatever result or error was set for the next call.
package com.google.android.play.agesignals.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.agesignals.AgeSignalsAccessRequest;
import com.google.android.play.agesignals.AgeSignalsAccessResult;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

public class FakeAgeSignalsManager implements AgeSignalsManager {
    private AgeSignalsAccessResult nextAccessResult;
    private AgeSignalsResult nextResult;
    private AgeSignalsException nextException;

    public void setNextAgeSignalsAccessResult(AgeSignalsAccessResult result) {
        nextAccessResult = result;
    }

    public void setNextAgeSignalsResult(AgeSignalsResult result) {
        nextResult = result;
    }

    public void setNextAgeSignalsException(AgeSignalsException exception) {
        nextException = exception;
    }

    @Override
    public Task<AgeSignalsAccessResult> requestAgeSignalsAccess(AgeSignalsAccessRequest request) {
        return Tasks.forResult(nextAccessResult);
    }

    @Override
    public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        return nextException != null ? Tasks.forException(nextException) : Tasks.forResult(nextResult);
    }
}
