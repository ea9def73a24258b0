package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for discover uri - discover opens the main screen; the app has no discover screen of its own.
 */
public class DiscoverUriHandler extends MyActivityUriHandler {

    public DiscoverUriHandler() {
        super(DeepLinkUtils.AUTHORITY_DISCOVER, null);
    }
}
