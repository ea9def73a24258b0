package com.tellalio.android.argus.deeplink.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;

/**
 * Handler for calories setup uri - calories/setup opens the main screen; the app has no calories screen of its own.
 */
public class SetupCaloriesUriHandler extends MyActivityUriHandler {

    public SetupCaloriesUriHandler() {
        super(DeepLinkUtils.AUTHORITY_CALORIES, null);
    }
}
