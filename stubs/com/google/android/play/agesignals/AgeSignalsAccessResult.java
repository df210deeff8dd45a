// Part of the stand-in for Play's age signals API (see AgeSignalsManagerFactory.java).
package com.google.android.play.agesignals;

public final class AgeSignalsAccessResult {
    private final Integer ageSignalsStatus;

    private AgeSignalsAccessResult(Integer ageSignalsStatus) {
        this.ageSignalsStatus = ageSignalsStatus;
    }

    public Integer ageSignalsStatus() {
        return ageSignalsStatus;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer ageSignalsStatus;

        public Builder setAgeSignalsStatus(Integer ageSignalsStatus) {
            this.ageSignalsStatus = ageSignalsStatus;
            return this;
        }

        public AgeSignalsAccessResult build() {
            return new AgeSignalsAccessResult(ageSignalsStatus);
        }
    }
}
