package com.tellalio.android.argus.deeplink.handlers.handlers;

import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.handlers.MyActivityUriHandler;

/**
 * Handler for news feed uri - newsfeed opens the main screen; the app has no news feed of its own.
 */
public class NewsFeedUriHandler extends MyActivityUriHandler {

    public NewsFeedUriHandler() {
        super(DeepLinkUtils.AUTHORITY_NEWS_FEED, null);
    }
}
