package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for friend request uri - friendRequest opens the main screen; the app has no friends screen of its own.
 */
public class FriendAcceptingUriHandler extends MyActivityUriHandler {

    public FriendAcceptingUriHandler() {
        super(DeepLinkUtils.AUTHORITY_ACCEPT_FRIEND_REQUEST, null);
    }
}
