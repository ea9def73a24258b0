package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for heart rate uri - heartrate opens the main screen on its measuring page.
 */
public class HeartRateUriHandler extends MyActivityUriHandler {

    public HeartRateUriHandler() {
        super("heartrate", 0);
    }
}
