/*
 * Stand-in for the Facebook Audience Network BuildConfig: the library's build flags; it is a release
 * build.
 */
package com.facebook.ads;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    private BuildConfig() {
    }
}
