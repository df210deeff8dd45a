// Part of the stand-in for Play's age signals API (see AgeSignalsManagerFactory.java).
package com.google.android.play.agesignals;

import java.util.Date;

public final class AgeSignalsResult {
    private final Integer ageLower;
    private final Integer ageUpper;
    private final Integer ageRangeSource;
    private final String installId;

    private AgeSignalsResult(Builder builder) {
        ageLower = builder.ageLower;
        ageUpper = builder.ageUpper;
        ageRangeSource = builder.ageRangeSource;
        installId = builder.installId;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public Integer ageRangeSource() {
        return ageRangeSource;
    }

    public String installId() {
        return installId;
    }

    /** No supervised change waits for a parent's approval here. */
    public Date significantChangeApprovalDate() {
        return null;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Integer ageLower;
        private Integer ageUpper;
        private Integer ageRangeSource;
        private String installId;

        public Builder setAgeLower(Integer ageLower) {
            this.ageLower = ageLower;
            return this;
        }

        public Builder setAgeUpper(Integer ageUpper) {
            this.ageUpper = ageUpper;
            return this;
        }

        public Builder setAgeRangeSource(Integer ageRangeSource) {
            this.ageRangeSource = ageRangeSource;
            return this;
        }

        public Builder setInstallId(String installId) {
            this.installId = installId;
            return this;
        }

        public AgeSignalsResult build() {
            return new AgeSignalsResult(this);
        }
    }
}
