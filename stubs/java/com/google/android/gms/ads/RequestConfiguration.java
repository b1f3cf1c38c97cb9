/*
 * Stand-in for the Google Mobile Ads RequestConfiguration: the settings given to every request; here
 * only the maximum ad content rating, changed through a Builder.
 */
package com.google.android.gms.ads;

public final class RequestConfiguration {

    public static final String MAX_AD_CONTENT_RATING_T = "T";

    private final String maxAdContentRating;

    private RequestConfiguration(String maxAdContentRating) {
        this.maxAdContentRating = maxAdContentRating;
    }

    static RequestConfiguration initial() {
        return new RequestConfiguration(null);
    }

    public Builder toBuilder() {
        return new Builder(maxAdContentRating);
    }

    public static final class Builder {
        private String maxAdContentRating;

        private Builder(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(maxAdContentRating);
        }
    }
}
