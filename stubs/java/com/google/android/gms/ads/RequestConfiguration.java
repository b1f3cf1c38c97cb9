/*
 * Stand-in for the Google Mobile Ads RequestConfiguration: the settings given to every request,
 * changed through a Builder. The stand-in's placeholder ads suit every setting (here the maximum ad
 * content rating), so the settings are not kept.
 */
package com.google.android.gms.ads;

public final class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_T = "T";

    RequestConfiguration() {
    }

    public Builder toBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Private in this stub, so a Builder comes only from toBuilder, unlike the library's
         * public constructor.
         */
        private Builder() {
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
