package com.tellalio.android.argus.utils.picasso;

import com.tellalio.android.argus.utils.Log;

/**
 * Logs the image URLs Picasso is asked for, with the code that asked.
 */
public class PicassoUrlDebugger {
    private static final String LOG_TAG = "PicassoUrl";

    public static void logUrl(String url, String origin) {
        Log.d(LOG_TAG, origin + ": " + url);
    }
}
