/*
 * A holder with fields only; both values are plain strings, used as they arrive.
 */
package com.android.objects;

/**
 * An app of the more-apps strip: its store package and icon URL.
 */
public class MoreAppData {
    public String package_name;
    public String app_icon_url;
}
