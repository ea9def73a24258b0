package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for notifications uri - notifications opens the main screen (thin form; [K] gives it the
 * notifications list).
 */
public class NotificationsUriHandler extends MyActivityUriHandler {

    public NotificationsUriHandler() {
        super(DeepLinkUtils.AUTHORITY_NOTIFICATIONS, null);
    }
}
