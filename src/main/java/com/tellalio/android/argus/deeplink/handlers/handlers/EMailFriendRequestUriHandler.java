package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for e-mail friend request uri - emailfriendrequest opens the main screen; the app has no friends screen of its own.
 */
public class EMailFriendRequestUriHandler extends MyActivityUriHandler {

    public EMailFriendRequestUriHandler() {
        super(DeepLinkUtils.AUTHORITY_EMAIL_FRIEND_REQUEST, null);
    }
}
