/*
 * Immutable value for one app of the exported list. All six fields are final and set only by the
 * constructor, which checks nothing, so null strings pass through unchanged.
 */
package com.galtenor.kxqp.swipe;

/**
 * One app of the exported list.
 */
public final class SwipeAppInfo {
    public final String packageName;
    public final String label;
    public final int versionCode;
    public final String versionName;
    public final String iconPath;
    public final int flags;

    public SwipeAppInfo(String packageName, String label, int versionCode, String versionName, String iconPath, int flags) {
        this.packageName = packageName;
        this.label = label;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.iconPath = iconPath;
        this.flags = flags;
    }
}
