// Part of the stand-in for Play's age signals API (see AgeSignalsManagerFactory.java).
package com.google.android.play.agesignals;

import android.app.Activity;

public final class AgeSignalsAccessRequest {
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setActivity(Activity activity) {
            return this;
        }

        public AgeSignalsAccessRequest build() {
            return new AgeSignalsAccessRequest();
        }
    }
}
