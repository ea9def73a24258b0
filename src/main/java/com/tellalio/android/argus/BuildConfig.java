package com.tellalio.android.argus;

/**
 * The build's constants (written by hand: this build has no Android Gradle plugin to make it).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.tellalio.android.argus";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    /** The app's website; the server stand-in serves it on this machine. */
    public static final String TELLALIO_HOME = "http://localhost:8080";
    public static final String BLOG_ADDRESS = TELLALIO_HOME + "/blog";
}
