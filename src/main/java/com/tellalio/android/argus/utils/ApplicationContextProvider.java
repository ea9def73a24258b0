package com.tellalio.android.argus.utils;

import android.content.Context;

/**
 * Holds the application context for static callers; the Application sets it first thing.
 */
public class ApplicationContextProvider {
    private static Context sContext;

    public static Context getApplicationContext() {
        return sContext;
    }

    public static void setApplicationContext(Context context) {
        sContext = context.getApplicationContext();
    }
}
