/*
 * Schedules repeated reconnect attempts whose delay grows linearly with each attempt, up to a
 * configured maximum. Each attempt runs on a one-shot Timer. That timer's task clears the wait
 * flag and calls startLinearReconnect again, so attempts keep coming until
 * enableLinearReconnect(false) ends the chain.
 */
package com.cymeza.billing.debug;

import com.cymeza.billing.PurchaseHelper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class BillingDebug {
    private static final String TAG = "BillingDebug.";

    private int reconnectRetryAttempt;
    /**
     * True while a timer is pending, so calls made during that wait return early instead of
     * scheduling another timer.
     */
    private boolean waitNextAttemptForReconnect;
    private boolean linearReconnectEnabled = true;

    public void startLinearReconnect() {
        if(this.waitNextAttemptForReconnect || !linearReconnectEnabled) {
            PurchaseHelper.SendLogToUnity( "BillingDebug. Skip linear retry");
            return;
        }

        this.reconnectRetryAttempt++;
        this.waitNextAttemptForReconnect = true;
        // The delay grows with the attempt count: a 1000 ms base gives 1000, 2000 and 3000 ms on
        // attempts one to three.
        int  interval     = PurchaseHelper.Config.ReconnectDelayInMs * reconnectRetryAttempt;

        // Caps the delay at the configured minutes; with a 1-minute cap, attempt 100 waits 60000
        // ms instead of 100000.
        double delayMs = Math.min(interval,TimeUnit.MINUTES.toMillis(PurchaseHelper.Config.MaxReconnectDelayInMin));

        PurchaseHelper.SendLogToUnity("BillingDebug. Start linear retry. Next reconnect after " + delayMs);

        Timer timer = new Timer();
        timer.schedule( new TimerTask() {
            @Override
            public void run() {
                // Ends this timer's thread; the next attempt gets a fresh Timer from the recursive
                // call.
                timer.cancel();
                waitNextAttemptForReconnect = false;
                startLinearReconnect();
            }
        }, (int) delayMs);
    }

    public void enableLinearReconnect(boolean status) {
        this.linearReconnectEnabled = status;
    }
}
