package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for friends uri - friends opens the main screen; the app has no friends screen of its own.
 */
public class FriendsUriHandler extends MyActivityUriHandler {

    public FriendsUriHandler() {
        super(DeepLinkUtils.AUTHORITY_FRIENDS, null);
    }
}
