// Part of the stand-in for the Play Billing library (see PlayStore.java).
package com.android.billingclient.api;

import android.net.Uri;

public final class LaunchExternalLinkParams {
    final int billingProgram;
    final Uri linkUri;

    private LaunchExternalLinkParams(int billingProgram, Uri linkUri) {
        this.billingProgram = billingProgram;
        this.linkUri = linkUri;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /** The launch mode and link type only tell the store how the app shows the link. */
    public static final class Builder {
        private int billingProgram;
        private Uri linkUri;

        public Builder setBillingProgram(int billingProgram) {
            this.billingProgram = billingProgram;
            return this;
        }

        public Builder setLinkUri(Uri linkUri) {
            this.linkUri = linkUri;
            return this;
        }

        public Builder setLaunchMode(int launchMode) {
            return this;
        }

        public Builder setLinkType(int linkType) {
            return this;
        }

        public LaunchExternalLinkParams build() {
            return new LaunchExternalLinkParams(billingProgram, linkUri);
        }
    }
}
