package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for devices uri - devices opens the main screen; the app has no devices screen of its own.
 */
public class DevicesUriHandler extends MyActivityUriHandler {

    public DevicesUriHandler() {
        super(DeepLinkUtils.AUTHORITY_DEVICES, null);
    }
}
